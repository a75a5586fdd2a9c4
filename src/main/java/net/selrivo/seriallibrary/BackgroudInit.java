/*
 * Work run off the main thread; its boolean result chooses which UiExecute callback fires.
 */
package net.selrivo.seriallibrary;

/**异步线程运行结果
 */
 public interface BackgroudInit {
    public boolean doinbackground();
}
