/*
 * Tests SerialPort and SerialPortSimple against a socat pseudo-terminal pair made fresh for each
 * test in a temp directory. The test itself plays the device on the far end. The shared execute
 * listener queues each outcome in results. result() pumps the Robolectric main looper until an
 * outcome appears and takes the oldest, so each assertion consumes exactly one callback in call
 * order. readDevice collects what the library wrote, data wraps byte arrays as a ProcessData, and
 * socat must be on the PATH.
 */
package net.selrivo.seriallibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {
    /**
     * Callback outcomes, oldest first; result() removes from the front, so a leftover outcome
     * would shift every later assertion.
     */
    private final List<String> results = new ArrayList<>();
    private final UiExecute execute = new UiExecute() {
        public void onSucess() { results.add("ok"); }
        public void onFailed() { results.add("failed"); }
    };
    private File dir;
    private String ttyA;
    private Process socat;
    private FileInputStream deviceIn;
    private FileOutputStream deviceOut;

    // A socat pseudo-terminal pair: the library opens ttyA, the test is the device on ttyB.
    @Before
    public void startDevice() throws Exception {
        dir = Files.createTempDirectory("tty").toFile();
        ttyA = dir + "/ttyA";
        File ttyB = new File(dir, "ttyB");
        // raw,echo=0 stops the terminal layer from echoing or translating bytes, so readDevice
        // sees exactly what the library wrote.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ttyA, "pty,raw,echo=0,link=" + ttyB).start();
        // Waits up to about five seconds for socat to create both links; if they never appear, the
        // FileInputStream below throws and the test errors.
        for (int i = 0; i < 500 && !(new File(ttyA).exists() && ttyB.exists()); i++) Thread.sleep(10);
        deviceIn = new FileInputStream(ttyB);
        deviceOut = new FileOutputStream(ttyB);
    }

    @After
    public void stopDevice() throws Exception {
        deviceIn.close();
        deviceOut.close();
        socat.destroy();
        // waitFor lets socat finish exiting before the directory is emptied.
        socat.waitFor();
        // listFiles is not recursive, which suffices because the directory holds only the links
        // and the plain files tests add; dir.delete then succeeds on an empty directory.
        for (File file : dir.listFiles()) file.delete();
        dir.delete();
    }

    private String result() throws Exception {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returning none lets assertEquals fail with a readable value when no callback came within
        // about five seconds.
        return results.isEmpty() ? "none" : results.remove(0);
    }

    private byte[] readDevice(int count) throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buffer = new byte[count];
        // Reads at most count - got.size() each time, so bytes beyond count stay unread: for count
        // 5 a read of 3 leaves room for only 2 more. After 300 idle-or-read rounds it returns
        // whatever arrived, and the array assertion shows the shortfall.
        for (int i = 0; i < 300 && got.size() < count; i++) {
            if (deviceIn.available() > 0) got.write(buffer, 0, deviceIn.read(buffer, 0, count - got.size()));
            else Thread.sleep(10);
        }
        return got.toByteArray();
    }

    private static ProcessData data(final byte[]... arrays) {
        // The varargs array is wrapped as a list view of the same arrays on every call.
        return () -> Arrays.asList(arrays);
    }

    @Test
    public void connectWriteCheckDisconnect() throws Exception {
        SerialPort port = connected();
        port.WriteDataBySerial(execute, data(new byte[]{1, 2, 3}, new byte[]{4, 5}));
        assertEquals("ok", result());
        // The two arrays reach the device joined in order.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, readDevice(5));
        port.checkSerialLink(execute);
        assertEquals("ok", result());
        port.disConnectSerial(execute);
        assertEquals("ok", result());
        port.checkSerialLink(execute);
        assertEquals("failed", result());
    }

    @Test
    public void failsWithoutAnOpenPort() throws Exception {
        SerialPort port = new SerialPort();
        port.WriteDataBySerial(execute, data(new byte[]{1}));
        port.checkSerialLink(execute);
        port.disConnectSerial(execute);
        port.Connect(dir + "/missing", "9600", execute);
        // With no port open, write, check and the first disconnect fail, and Connect to a
        // nonexistent path fails too; the four outcomes are read in call order.
        for (int i = 0; i < 4; i++) assertEquals("failed", result());
        port.disConnectSerial(execute);
        // A disconnect after the failed Connect reports ok, unlike the one before it.
        assertEquals("ok", result());
    }

    @Test
    public void simpleConnectWriteDisconnect() throws Exception {
        SerialPortSimple port = new SerialPortSimple();
        port.Connect(ttyA, "9600", execute);
        assertEquals("ok", result());
        port.WriteDataBySerial(execute, data(new byte[]{1, 2, 3}));
        assertEquals("ok", result());
        assertArrayEquals(new byte[]{1, 2, 3}, readDevice(3));
        port.disConnectSerial(execute);
        assertEquals("ok", result());
    }

    @Test
    public void findPortReportsSerialDevices() throws Exception {
        // Empty regular files are enough, since the finder stub only matches paths that start with
        // the driver root dir/ttyS.
        new File(dir, "ttyS0").createNewFile();
        new File(dir, "ttyS1").createNewFile();
        File table = new File(dir, "drivers");
        // Points the finder stub at a private driver table; findPort reads it at call time, so the
        // table can be written after the SerialPort is created.
        System.setProperty("serialport.drivers", table.getPath());
        IMyBinder binder = new SerialPort();
        // Only lines whose last column is serial count, so the pty_slave line is skipped and the
        // ttyS root yields ttyS0 and ttyS1 in sorted order.
        Files.write(table.toPath(), ("serial " + dir + "/ttyS 4 64-111 serial\npty_slave /dev/pts 136 0-1048575 pty:slave\n").getBytes());
        assertArrayEquals(new String[]{dir + "/ttyS0", dir + "/ttyS1"}, binder.findPort(execute));
        assertEquals("ok", result());
        Files.write(table.toPath(), ("pty_slave " + dir + "/ttyS 136 0-1048575 pty:slave\n").getBytes());
        assertEquals(0, binder.findPort(execute).length);
        // With no serial driver listed, findPort returns an empty array and reports failed.
        assertEquals("failed", result());
        System.clearProperty("serialport.drivers");
    }

    private SerialPort connected() throws Exception {
        SerialPort port = new SerialPort();
        port.Connect(ttyA, "9600", execute);
        assertEquals("ok", result());
        return port;
    }

    private static byte[] bitmap() {
        byte[] bitmap = new byte[250];
        // Values run 1 to 250, wrapping to negative bytes past 127, so loss or reordering of any
        // byte shows in the comparison.
        for (int i = 0; i < bitmap.length; i++) bitmap[i] = (byte) (i + 1);
        return bitmap;
    }

    @Test
    public void bitmapGoesOutInPaddedChunks() throws Exception {
        connected().writeBitmapData(execute, data(bitmap()));
        // Arrays.copyOf pads with zeros, so the expectation is the 250 data bytes followed by 50
        // zero bytes.
        assertArrayEquals(Arrays.copyOf(bitmap(), 300), readDevice(300));
    }

    @Test
    public void bitmapStopsWhenDeviceAnswers0x13() throws Exception {
        SerialPort port = connected();
        deviceOut.write(0x01);
        // A byte other than 0x13 must not stop the transfer; the sleep gives the reader time to
        // deliver it before the write starts.
        Thread.sleep(300);
        port.writeBitmapData(execute, data(bitmap()));
        assertArrayEquals(Arrays.copyOf(bitmap(), 300), readDevice(300));
        deviceOut.write(0x13);
        Thread.sleep(300);
        port.writeBitmapData(execute, data(bitmap()));
        // After 0x13 only the first 100 bytes go out; readDevice(300) times out and returns just
        // those 100.
        assertArrayEquals(Arrays.copyOf(bitmap(), 100), readDevice(300));
    }

    @Test
    public void byteMergerPutsFirstArrayFirst() {
        // Pins the argument order: the first array's bytes come first in the result.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, SerialPort.byteMerger(new byte[]{1, 2, 3}, new byte[]{4, 5}));
    }
}
