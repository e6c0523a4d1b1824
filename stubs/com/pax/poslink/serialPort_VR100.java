// Stand-in for the card terminal SDK's serialPort_VR100, the port of the external VR100 UART jar: the line as serialPort plays it.
package com.pax.poslink;

class serialPort_VR100 extends serialPort {
}
