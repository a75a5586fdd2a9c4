// Stand-in for the serial-helper library's SerialHelper: opens the device file at the port path,
// writes to it and hands each chunk it reads to onDataReceived. It sets no line speed.
package com.bjw.utils;

import com.bjw.bean.ComBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public abstract class SerialHelper {
    private final String port;
    private FileInputStream in;
    private FileOutputStream out;
    private volatile boolean open;

    public SerialHelper(String port, String baudRate) {
        this.port = port;
    }

    public void open() throws IOException {
        in = new FileInputStream(port);
        out = new FileOutputStream(port);
        open = true;
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
    }

    // Polls available() so that close() can end the thread.
    private void read() {
        byte[] buffer = new byte[1024];
        try {
            while (open) {
                if (in.available() > 0) {
                    ComBean comBean = new ComBean();
                    comBean.bRec = Arrays.copyOf(buffer, in.read(buffer));
                    onDataReceived(comBean);
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        return open;
    }

    // A failed write closes the port, so isOpen() tells the caller.
    public void send(byte[] data) {
        try {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

    // Closes what open() got to open; after a failed open() that may be nothing.
    public void close() {
        open = false;
        try {
            if (in != null) in.close();
            if (out != null) out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected abstract void onDataReceived(ComBean comBean);
}
