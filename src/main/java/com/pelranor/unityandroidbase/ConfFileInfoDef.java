/*
 * Plain holder pairing a file name string with its list of section records.
 */
package com.pelranor.unityandroidbase;

import java.util.List;

class ConfFileInfoDef {
    String strFile;
    List<ConfSecInfoDef> vcConfSecInfoDef;

}
