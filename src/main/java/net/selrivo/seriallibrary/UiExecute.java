/*
 * Callbacks for a task's outcome: onSucess on true, onFailed on false.
 */
package net.selrivo.seriallibrary;

/**异步线程执行结果
 */
 public interface UiExecute {
    public void onSucess();
    public void onFailed();
}
