package net.selrivo.seriallibrary;

//Binder类用于 定义对外方法
public interface IMyBinder {
    //寻找串口
    public String[] findPort(UiExecute myexecute);
    //连接串口
    public  void Connect(String serialPort, String baudRate, UiExecute execute);
    //写入串口数据
    public void WriteDataBySerial(UiExecute myexecute, ProcessData myprocess);
    //数据连接状态
    public void checkSerialLink(UiExecute execute);
    //断开连接
    public void disConnectSerial(UiExecute execute);
}
