// Stand-in for the card terminal SDK's ExternalClass: looks up the external UART jars; it finds the VR100 port
// (serialPort_VR100, the serial-line stand-in) and no VR7000 jar.
package com.pax.poslink;

class ExternalClass {

    enum CLASSTYPE {UART_CASIO_VR100, UART_CASIO_VR7000}

    static Object getExtClass(CLASSTYPE type) {
        return type == CLASSTYPE.UART_CASIO_VR100 ? serialPort_VR100.class : null;
    }
}
