// Stand-in for the serial-helper library's SerialPortFinder: lists the device files of each serial
// driver in the kernel's tty driver table (/proc/tty/drivers, or the file named by serialport.drivers).
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortFinder {

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("serialport.drivers", "/proc/tty/drivers")))) {
                String[] columns = line.trim().split(" +");
                if (columns.length > 1 && columns[columns.length - 1].equals("serial")) {
                    File[] files = new File(columns[1]).getParentFile().listFiles();
                    if (files != null) {
                        Arrays.sort(files);
                        for (File file : files) {
                            if (file.getPath().startsWith(columns[1])) {
                                paths.add(file.getPath());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths.toArray(new String[0]);
    }
}
