// Stand-in for the card terminal SDK's serialPort_VR100, the port of an external VR100 UART jar; that jar is absent.
package com.pax.poslink;

class serialPort_VR100 extends serialPort {
}
