/*
 * Stand-in for the MSA device-identifier SDK (com.bun.supplier), which cannot be had here.
 * Only the members that MDIDHelper and MdidObserver call.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
