/*
 * Drives a real serial port through SerialPort and prints each callback's outcome instead of
 * asserting, with the port path taken from the port system property. Calls are fired in order.
 * Every callback increments answers, so await can block until a running total is reached.
 * Meanwhile await pumps the Robolectric main looper so that callbacks posted there actually run.
 */
package net.selrivo.seriallibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * An example of use, not a test: mvn -q test -Dtest=SerialExample -Dport=PATH (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class SerialExample {
    /**
     * Counts callbacks of either outcome. The count is cumulative, so the second await is given
     * the total expected over the whole run, not over its own batch.
     */
    private int answers;

    private UiExecute print(final String call) {
        return new UiExecute() {
            public void onSucess() { System.out.println(call + ": success"); answers++; }
            public void onFailed() { System.out.println(call + ": failed"); answers++; }
        };
    }

    /**
     * Gives up after 500 rounds of about 10 ms, roughly five seconds, without failing, so a
     * missing callback only ends the wait early.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && answers < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        SerialPort serialPort = new SerialPort();
        IMyBinder binder = serialPort;
        System.out.println("ports: " + Arrays.toString(binder.findPort(print("findPort"))));
        binder.Connect(System.getProperty("port"), "9600", print("Connect"));
        binder.WriteDataBySerial(print("WriteDataBySerial"), () -> Arrays.asList("hello".getBytes(), "\r\n".getBytes()));
        await(3);
        byte[] bitmap = new byte[250];
        Arrays.fill(bitmap, (byte) 0x55);
        serialPort.writeBitmapData(print("writeBitmapData"), () -> Collections.singletonList(bitmap));
        // This line prints without waiting for a callback; SerialPortTest shows such a 250-byte
        // bitmap reaching the device as 300 bytes, zero-padded.
        System.out.println("writeBitmapData: sent 250 bytes");
        binder.checkSerialLink(print("checkSerialLink"));
        binder.disConnectSerial(print("disConnectSerial"));
        // This check comes after the disconnect, so it is expected to print failed, as in
        // SerialPortTest.
        binder.checkSerialLink(print("checkSerialLink"));
        await(6);
    }
}
