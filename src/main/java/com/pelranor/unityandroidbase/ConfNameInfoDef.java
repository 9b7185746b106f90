/*
 * Plain name/value string pair with no behavior of its own.
 */
package com.pelranor.unityandroidbase;

class ConfNameInfoDef {
    String strName;
    String strValue;

}
