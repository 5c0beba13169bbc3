/*
 * Callback contract with one method that receives two untyped List arguments.
 */
package com.mivorio.dev315366.app311032;

import java.util.List;

public interface ItemsListener
{

    public abstract void onItemsChanged(List list, List list1);
}
