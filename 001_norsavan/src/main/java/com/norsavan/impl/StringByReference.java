package com.norsavan.impl;

import com.sun.jna.ptr.ByReference;

/**
 * A char buffer handed to a native function that writes a NUL-terminated string into it (the
 * property-upload signer, BillToPropertyServiceImpl.CLibrary.jsonSign). The buffer holds the
 * initial value and has room for at least 1023 bytes of result.
 */
public class StringByReference extends ByReference {

    /**
     * JNA creates a default instance of every argument type it converts.
     */
    public StringByReference() {
        this("");
    }

    public StringByReference(String str) {
        super(Math.max(str.getBytes().length + 1, 1024));
        getPointer().setString(0, str);
    }

    public String getValue() {
        return getPointer().getString(0);
    }
}
