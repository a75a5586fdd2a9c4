/*
 * Supplies the byte arrays that a write sends, in list order.
 */
package net.selrivo.seriallibrary;

import java.util.List;

/**串口底层封装数据格式【List<byte[]>】
 */

 public  interface ProcessData {
    List<byte[]> DataForSend();

}
