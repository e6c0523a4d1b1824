// Stand-in for the card terminal SDK's CommSetting: how to reach the terminal (comm type, timeout in ms, serial port, address).
package com.pax.poslink;

public class CommSetting {

    private String type = "TCP";
    private String timeOut = "60000";
    private String serialPort = "";
    private String baudRate = "9600";
    private String destIP = "";
    private String destPort = "10009";
    private String macAddr = "";

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTimeOut() { return timeOut; }
    public void setTimeOut(String timeOut) { this.timeOut = timeOut; }
    public String getSerialPort() { return serialPort; }
    public void setSerialPort(String serialPort) { this.serialPort = serialPort; }
    public String getBaudRate() { return baudRate; }
    public void setBaudRate(String baudRate) { this.baudRate = baudRate; }
    public String getDestIP() { return destIP; }
    public void setDestIP(String destIP) { this.destIP = destIP; }
    public String getDestPort() { return destPort; }
    public void setDestPort(String destPort) { this.destPort = destPort; }
    public String getMacAddr() { return macAddr; }
    public void setMacAddr(String macAddr) { this.macAddr = macAddr; }
}
