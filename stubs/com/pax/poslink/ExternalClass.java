// Stand-in for the card terminal SDK's ExternalClass: looks up the external UART jars; none is present, so it finds none.
package com.pax.poslink;

class ExternalClass {

    enum CLASSTYPE {UART_CASIO_VR100, UART_CASIO_VR7000}

    static Object getExtClass(CLASSTYPE type) {
        return null;
    }
}
