/*
 * Drives one serial port through a single SerialHelper field, which Connect replaces and the other
 * calls use when they run. Each call wraps its work in a PosAsynncTask on SERIAL_EXECUTOR, so
 * calls run one at a time in the order made and report through UiExecute. Received bytes go to
 * rcData, which writeBitmapData checks to decide when to stop sending chunks.
 */
package net.selrivo.seriallibrary;

import android.os.AsyncTask;
import android.util.Log;

import android_serialport_api.SerialPortFinder;

import com.bjw.bean.ComBean;
import com.bjw.utils.SerialHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPort implements IMyBinder {

    private SerialHelper serialHelper;
    private SerialPortFinder serialPortFinder;
    /**
     * Latest received buffer; volatile so the writeBitmapData loop sees values stored by the
     * receive callback.
     */
    private volatile byte []rcData;

    // 连接串口
    public void Connect(final String serialPort,final String baudRate, final UiExecute execute) {
        PosAsynncTask task=new PosAsynncTask(execute, new BackgroudInit() {
            @Override
            public boolean doinbackground() {
                // Each Connect closes the previous helper, then a new one replaces the field.
                if (serialHelper != null) {
                    serialHelper.close();
                }
                serialHelper = new SerialHelper(serialPort, baudRate) {
                    @Override
                    protected void onDataReceived(ComBean comBean) {
                        rcData= comBean.bRec;
                    }
                };
                // A failed open is only printed; the result comes from isOpen(), so the caller
                // gets onFailed instead of an exception.
                try {
                    serialHelper.open();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return serialHelper.isOpen();
            }
        });
        // Queued on the serial executor, so a write made right after Connect runs only after the
        // new helper exists.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


    }

    //PC向串口写入Byte数据数据
    public void WriteDataBySerial(final UiExecute execute, final ProcessData processData) {
        PosAsynncTask task=new PosAsynncTask(execute, new BackgroudInit() {
            @Override
            public boolean doinbackground() {
                List<byte[]> sendlist = processData.DataForSend();
                if (serialHelper != null) {
                    if (serialHelper.isOpen()) {
                        for (int i = 0; i < sendlist.size(); i++) {
                            serialHelper.send(sendlist.get(i));
                        }
                        // Reading isOpen() again makes a port lost while sending report onFailed.
                        return serialHelper.isOpen();
                    }else{
                        return false;
                    }
                }else{
                    return false;}
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    //检查串口连接状态
    public void checkSerialLink(final UiExecute execute){
        PosAsynncTask task=new PosAsynncTask(execute, new BackgroudInit() {
            @Override
            public boolean doinbackground() {
                if (serialHelper!=null){
                    return serialHelper.isOpen();
                }else{
                    return false;
                }
            }
         });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    //断开串口连接
    public void disConnectSerial(final UiExecute execute){
        PosAsynncTask task=new PosAsynncTask(execute, new BackgroudInit() {
            @Override
            public boolean doinbackground() {
                if (serialHelper != null) {
                    // The closed helper stays in the field, so true only means a helper existed.
                    serialHelper.close();
                    return true;
                }else{
                    return false;
                }
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


    }

    //查找当期可用串口
    public String[] findPort() {
        serialPortFinder = new SerialPortFinder();
        return serialPortFinder.getAllDevicesPath();
    }

    //查找串口，找到时报告成功
    public String[] findPort(UiExecute execute) {
        // The scan runs here on the caller's thread and the paths return at once; the task reports
        // later, with onFailed if none were found.
        final String[] port = findPort();
        PosAsynncTask task=new PosAsynncTask(execute, new BackgroudInit() {
            @Override
            public boolean doinbackground() {
                return port.length > 0;
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        return port;
    }



    //带接收数据
    public void writeBitmapData(UiExecute execute,ProcessData process) {
        // Only the first array from DataForSend is split and sent, on the calling thread rather
        // than in a task.
        byte[] sendata = process.DataForSend().get(0);
        int listsize = 1;//分割字节数组个数
        List<byte[]> datalist = new ArrayList<>();
        if (sendata.length > 100) {
            // The length is divided by 100 and rounded up: 250 bytes give 250/100+1 = 3 chunks.
            listsize =sendata.length%100==0? sendata.length / 100:sendata.length / 100+1;
        }
        for (int i = 0; i < listsize; i++) {
            byte[] chunk = new byte[100];
            // Chunks are always 100 bytes; the third chunk of 250 gets min(100, 50) = 50 bytes
            // plus zero padding.
            System.arraycopy(sendata, i * 100, chunk, 0, Math.min(100, sendata.length - i * 100));
            datalist.add(chunk);
        }
        int i=0;
        do{
            serialHelper.send(datalist.get(i));
        i++;
        }while (i<listsize&&(rcData==null||rcData[rcData.length - 1]!=0x13));
        Log.e("time",i+"");
    }

    /**
     * 字节合成字节数组方法
     */
    private static byte[] listTobyte(List<Byte> list) {
        if (list == null || list.size() < 0) {
            return null;
        }
        byte[] bytes = new byte[list.size()];
        int i = 0;
        for (Byte b : list) {
            bytes[i] = b;
            i++;
        }
        return bytes;
    }


    /**
     * 合并两个字节数组
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // bt1 comes first, then bt2: merging 3 bytes with 2 gives 5, with bt2 copied from index 3.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

}
