// Stand-in for the card terminal SDK's serialPort: the serial line ProcessUart talks through.
package com.pax.poslink;

abstract class serialPort {

    abstract int open(String port, String baudRate); // < 0: error

    abstract void close();

    abstract void reset();

    abstract int writeData(String data); // < 0: error

    abstract int readData(byte[] buf, int len); // bytes read, < 0: error
}
