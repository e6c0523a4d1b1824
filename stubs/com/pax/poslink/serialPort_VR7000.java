// Stand-in for the card terminal SDK's serialPort_VR7000, the port of an external VR7000 UART jar; that jar is absent.
package com.pax.poslink;

class serialPort_VR7000 extends serialPort {
}
