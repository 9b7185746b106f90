/*
 * Plain holder pairing a section name with its list of name/value entries.
 */
package com.pelranor.unityandroidbase;

import java.util.List;

class ConfSecInfoDef {
    String strSection;
    List<ConfNameInfoDef> vcConfNameInfo;
}
