// Stand-in for the card terminal SDK's serialPort: the serial line ProcessUart talks through. Its ports
// live in external UART jars that are absent here, so a port never opens, writes or reads.
package com.pax.poslink;

class serialPort {

    int open(String port, String baudRate) { // < 0: error
        return -1;
    }

    void close() {
    }

    void reset() {
    }

    int writeData(String data) { // < 0: error
        return -1;
    }

    int readData(byte[] buf, int len) { // bytes read, < 0: error
        return -1;
    }
}
