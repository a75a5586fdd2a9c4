/*
 * Offers the same connect, write, status, disconnect and port-scan calls as SerialPort, against a
 * single SerialHelper field. The async calls each run as a PosAsynncTask on SERIAL_EXECUTOR.
 * Received data is ignored, and the scan takes no callback. Connect replaces the field, so calls
 * queued later act on the newest helper, and writes report failure until a connect has opened the
 * port.
 */
package net.selrivo.seriallibrary;

import android.os.AsyncTask;

import android_serialport_api.SerialPortFinder;

import com.bjw.bean.ComBean;
import com.bjw.utils.SerialHelper;

import java.io.IOException;
import java.util.List;

public class SerialPortSimple {

    private SerialHelper serialHelper;
    private SerialPortFinder serialPortFinder;

    // 连接串口
    public void Connect(final String serialPort, final String baudRate, final UiExecute execute) {
        PosAsynncTask task=new PosAsynncTask(execute, new BackgroudInit() {
            @Override
            public boolean doinbackground() {
                // The previous helper is closed before the field is replaced.
                if (serialHelper != null) {
                    serialHelper.close();
                }
                // The receive callback is empty, so incoming bytes are dropped.
                serialHelper = new SerialHelper(serialPort, baudRate) {
                    @Override
                    protected void onDataReceived(ComBean comBean) {
                    }
                };

                // An IOException is only printed; isOpen() decides between onSucess and onFailed.
                try {
                    serialHelper.open();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return serialHelper.isOpen();
            }
        });
        // The serial executor runs these tasks one at a time in the order they were made.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


    }

    //串口写入数据
    public void WriteDataBySerial(final UiExecute execute, final ProcessData processData) {
        PosAsynncTask task=new PosAsynncTask(execute, new BackgroudInit() {
            @Override
            public boolean doinbackground() {
                // DataForSend is called before the checks, so it runs even when nothing will be
                // sent.
                List<byte[]> sendlist = processData.DataForSend();
                if (serialHelper != null) {
                    if (serialHelper.isOpen()) {
                        for (int i = 0; i < sendlist.size(); i++) {
                            serialHelper.send(sendlist.get(i));
                        }
                        // Arrays are sent in list order, then isOpen() is read again so that a
                        // port lost mid-send reports onFailed.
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
                // Without a prior Connect there is no helper, and the link reports false.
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
                    // The field keeps the closed helper, so a later Connect closes it again before
                    // replacing it.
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
        // Scans on the caller's thread, with a new finder built each time.
        serialPortFinder = new SerialPortFinder();
        return serialPortFinder.getAllDevicesPath();
    }

}
