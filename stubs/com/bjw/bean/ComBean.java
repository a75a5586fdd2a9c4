// Stand-in for the serial-helper library's ComBean: the bytes of one receive.
package com.bjw.bean;

public class ComBean {
    public byte[] bRec;
}
