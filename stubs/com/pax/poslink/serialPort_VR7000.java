// Stand-in for the card terminal SDK's serialPort_VR7000, the port of an external VR7000 UART jar; that jar is absent, so the port never opens.
package com.pax.poslink;

class serialPort_VR7000 extends serialPort {

    int open(String port, String baudRate) {
        return -1;
    }

    void close() {
    }

    void reset() {
    }

    int writeData(String data) {
        return -1;
    }

    int readData(byte[] buf, int len) {
        return -1;
    }
}
