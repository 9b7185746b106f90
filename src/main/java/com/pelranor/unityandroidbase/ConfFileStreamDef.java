/*
 * Plain holder pairing a file name string with a stream string.
 */
package com.pelranor.unityandroidbase;

class ConfFileStreamDef {
    String strFile;
    String strStream;

}
