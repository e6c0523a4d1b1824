package com.pax.poslink;

import java.util.Arrays;

class ProcessUart extends ProcessBase {

	private serialPort  m_uart = null;
	private String portNum = "";
	private String baudRate = "";

	public ProcessUart(String portNum, String baudRate) {
		this.portNum  = portNum;
		this.baudRate = baudRate;
		m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(),
				"CommType = UART, SerialPort = " + this.portNum + ", Baudrate = " + baudRate);
	}

	@Override
	public ProcessTransResult process() throws Exception {

		if ((null != ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100))
				&& (null == ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000))) {
			m_uart = new serialPort_VR100();
		} else if ((null == ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100))
				&& (null != ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000))) {
			m_uart = new serialPort_VR7000();
		} else if ((null == ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100))
				&& (null == ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000))) {
			transResult.Msg = "No External UART Jar";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return transResult;
		} else {
			transResult.Msg = "Loaded Multiple External UART Jar";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return transResult;
		}

		this.initTran();

		int opRet = m_uart.open(this.portNum, this.baudRate);
		if (opRet < 0) {
			transResult.Msg = "OPEN SERIAL PORT FAILED"+opRet;
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return transResult;
		}
		
		if(isTimeout()){
			m_uart.close();
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return transResult;
		}
		

		for (int i = 0; i < requestsList.size(); i++) {
			this.reportedStatusFlag = -1;
			this.cancelFlag  = 0;
			this.response = "";
			this.timer.setTick(0);

			m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Sending Start " + i);
			int sendRet = this.UARTSendLimit(requestsList.get(i));
			m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Sending Ret " + i + ":" + sendRet);
				
			if( sendRet < 0 ){
				transResult.Msg = "SEND DATA ERROR";
				m_uart.close();
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				return transResult;
			}
			if(isTimeout()){
				m_uart.close();
				return transResult;
			}
			
			m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recving Start " + i);
			{
				int recvRet =  this.UARTRecv("", this.timeOut);
				m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recving Ret" + i + ":" + recvRet);
				if( recvRet== -2){
					transResult.Msg = "SESSION END";
					m_uart.close();
					this.response = "";
					return transResult;
				} else if (recvRet < 0 ) {
					transResult.Msg = "RECV DATA ERROR";
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					m_uart.close();
					this.response = "";
					return transResult;
				} else {
					if (this.response.length() < 15
							|| !this.response.substring(9, 15).contains("000000")) {
						transResult.Msg = "RECV DATA ERROR";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						m_uart.close();
						return transResult;
					}
				}
			}
		} // end of for loop
		
		m_uart.close();
		transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
		transResult.Msg = "SUCC";

		return transResult;
	}

	private int UARTSendLimit(String strRequest) {
		
	
		if (strRequest.length() > 255) {
			
			m_uart.reset();
			int loopCnt = strRequest.length() / 255;
			if ((strRequest.length() % 255) != 0) {
				loopCnt++;
			}
			int i = 0;
			for (; i < 3; i++) {
				String Request;
				int pos = 0;
				for (int k = 0; k < loopCnt; k++) {
					if (k == loopCnt - 1) {
						Request = strRequest.substring(pos);
					} else {
						Request = strRequest.substring(pos, pos + 255);
					}
					
					if(isTimeout()){ // check timeout
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return -1;
					}

					int ret = m_uart.writeData(Request);
					if (ret < 0) {
						transResult.Msg = "Send Data Error";
						transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return -2;
					}

					pos += 255;
				}
				byte[] buf = new byte[2];
				// get ack
				int sRet = 0 ;
				int timeSet = this.timer.getTick(); // tick is in 0.1s
				while (true) {
					if(isTimeout()){ // check timeout
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return -1;
					}
					sRet = m_uart.readData(buf, 1);
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), sRet + buf.toString());
					
					if (sRet == 1) { // break while loop until read 1 char
						m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "+++READ CHAR" + buf[0]);
						break;
					} else {
						m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "+++READ CHAR ERROR");
						m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "+++READ CHAR LEN" + String.valueOf(sRet));
						
						if ( (this.timer.getTick() - timeSet) >= 30){ // if not read char until 3 second, then retry
							break;
						}
					}

				}
				if (buf[0] == 6){ // ACK
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "+++ACK RECEIVED" + (this.timer.getTick() - timeSet) );
					break;
				}
			}
			if (i == 3) {
				transResult.Msg = "SEND DATA ERROR";
				transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				return -3;
			}
		} else {
			int ret;
			ret = this.UARTSend(strRequest);
			if ( ret < 0) {
				return ret;
			}
		}
		return 0;
	}

	private int UARTSend(String Request) {
		byte[] buf = new byte[2];
		int i = 0;
		for (; i < 3; buf[0] = 0, i++) {

			if(isTimeout()){ // check timeout
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				return -1;
			}

			m_uart.reset();
			int ret = m_uart.writeData(Request);
			if (ret < 0) {
				transResult.Msg = "SEND DATA ERROR";
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
				return -2;
			}
			// get ack
			int timeSet = this.timer.getTick(); // tick is in 0.1s
			while (true) {
				if(isTimeout()){ // check timeout
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -1;
				}
				int readLen = m_uart.readData(buf, 1);
				
				if ( readLen == 1 ) { // break while loop until read 1 char
					break;
				} else {	
					if ( (this.timer.getTick() - timeSet) >= 30) // if not read char until 3 second, then retry
						break;
				}
			}

			if (buf[0] == 6) { // ACK
				break;
			}
		}

		if (i == 3) {
			transResult.Msg = "SEND DATA ERROR";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -3;
		} else if (buf[0] != 6) { // wrong ack
			transResult.Msg = "SEND DATA ERROR";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -1;
		}

		return 0;

	}

	// -1:Error, 0:Succ, -2: EndSession, -3:TimeOut
	private int UARTRecv(String strResponse, int timeout) {

		int len[] = new int[2];
		byte[] buf1 = new byte[5120]; 
		String[] SeperatedString;
		Arrays.fill(buf1, 0, 5120, (byte) 0);
		len[0] = buf1.length;
		int retCode = this.RecvUartByETX(buf1, len, timeout);

		byte maxbuf[]; 
		
		SeperatedString = new String(buf1).split("\u001c");
		
		if(SeperatedString.length >= 7 && (SeperatedString[1].equals("A09")) && SeperatedString[6].matches("\\d+")) {
			int maxlen = Integer.parseInt(SeperatedString[6]);
			maxbuf = new byte[Math.max(maxlen, 5120*4)+100];
		} else {
			maxbuf = new byte[5120*4+100];
		}
		
		byte buf2[] = new byte[maxbuf.length];
		Arrays.fill(maxbuf, 0, maxbuf.length, (byte) 0);
		Arrays.fill(buf2, 0, maxbuf.length, (byte) 0);
	
		if (retCode == 0) { // Parse multipacket

			int i = 0;
			int pos = 0;
			
			byte[] statusByte = new byte[2];

			while (i < 5) { 
															

				if(isTimeout()){ // check timeout
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -2;
				}

				if (this.uart_read(statusByte, 1, 3000) <= 0) {

					i++;
					this.m_uart.reset();
					m_uart.writeData(new StringBuilder().append('\u0006').toString()); 
					continue;
				} else {
					if (statusByte[0] == 4) { // EOT: last packet, assemble the result terminated by ETX
						if (pos == 0) {
							Arrays.fill(buf2, 0, 5120, (byte) 0);
							System.arraycopy(buf1, 2, buf2, 0, len[0] - 3);
							Arrays.fill(buf1, 0, 5120, (byte) 0);
							System.arraycopy(buf2, 0, maxbuf, 0, len[0] - 3);
							maxbuf[len[0] - 3] = 3;
							len[0] -= 2;
						} else {
							System.arraycopy(buf1, 2, buf2, pos, len[0] - 3);
							pos += len[0] - 3;
							buf2[pos] = 3;
							Arrays.fill(buf1, 0, 5120, (byte) 0);
							pos++;
							System.arraycopy(buf2, 0, maxbuf, 0, pos);
							len[0] = pos;
						}
						i = 0;
						break;
					} else if (statusByte[0] == 2) { // STX: another packet follows
						if (buf1[0] != '1') { // ErrorCode
							transResult.Msg = "Recv Error";
							m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
							return -1;
						} else {
							// remove OrderNum
							System.arraycopy(buf1, 2, buf2, pos, len[0] - 3);
							pos += len[0] - 3;
							len[0] = buf1.length;
							Arrays.fill(buf1, 0, 5120, (byte) 0);
							// recv until ETX not include STX
							retCode = this.RecvUartByETXwithoutSTX(buf1, len, timeout);
							if (retCode != 0) {
								if (retCode == -1) {
									return -1;
								} else {
									return -3;
								}
							}
							i = 0;
						}
					} else {
						i++;
						this.m_uart.reset();
						m_uart.writeData(new StringBuilder().append('\u0015').toString());   
					}
				}
			}
			if (i == 5) {
				return -3;
			}
		} else if (retCode == -1) {
			transResult.Msg = "Recv First Error";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -1;
		} else if (retCode == -2) {
			transResult.Msg = "Session End";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -2;
		} else {
			transResult.Msg = "Recv timeout";
			m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
			return -3;
		}

		this.response = "";
		// get result
		
		String result = new String(maxbuf);
		this.response = result.substring(0, result.indexOf(0) - 1);
		return 0;
	}

	// -1:Error, 0:Succ, -2: EndSession, -3:TimeOut
	private int RecvUartByETX(byte[] Response, int[] len, int timeout) {

		byte[] buf = new byte[20480];
		byte[] tmp = new byte[2];
		int nControl = 0;
		String Separator = String.valueOf('\u001c');
		boolean bETX = false, bLRC = false;

		int timeSet = this.timer.getTick(); // tick is in 0.1s
		int i = 0;
		int j = 0;
		
		int dwMaxLength = len[0];

		Arrays.fill(buf, 0, 20480, (byte) 0);
		while (i < 3) { // retry 3 times
			j = 0;
			nControl = 0;
			bETX = false;
			bLRC = false;

			while (this.timer.getTick() - timeSet < timeout / 100) { 

				if (isTimeout()){ // check timeout
					len[0] = 0;
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -2;
				}

				if (1 == cancelFlag) {
					StringBuffer cancelRequest = new StringBuffer();
					this.packCancelCommand(cancelRequest);
					m_uart.reset();

					int ret = m_uart.writeData(cancelRequest.toString());
					if (ret < 0) {
						transResult.Msg = "Send cancel command error";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
						return -1;
					}
					cancelFlag = 2;
				}

				Arrays.fill(tmp, 0, 2, (byte) 0);

				int ret = this.uart_read(tmp, 1, 500);
				if (ret == 0) {
					continue;
				} else if (ret != 1) {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recv data error");
					return -1;
				}

				if ((j == 0) && (tmp[0] == 4)) { // first character as EOT
					m_log.writeLog(1, Log._FILE_(), Log._LINE_(), Log._FUNC_(), Log.Convert2Hex(tmp.toString(), 1));
					return -2;
				} else if ((j == 0) && (tmp[0] != 2)) { // wait for STX
					continue;
				}

				if (bETX) // the byte after ETX is the LRC
				{
					bLRC = true;
				}
				if (tmp[0] == 3) // ETX
				{
					bETX = true;
				}

				buf[j++] = tmp[0];
				if (dwMaxLength == j) { // buffer full
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recv size beyond Max size 4096 bytes");
					nControl = 0x15;
				}

				if ((nControl == 0) && (!bLRC)) { // keep reading until the LRC is received
					continue;
				}

				if (bLRC) {
					String stemp = new String(buf);
					String buf_str = stemp.substring(1, j - 1);
					if (buf[j - 1] != common.lrc(buf_str)) { // verify LRC
						nControl = 0x15;
						transResult.Msg = "LRC Verify Error";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					} else {
						if (buf_str.substring(2, 5).contentEquals("A35")) { // A35 status report, keep waiting for the response
							String[] SeperatedString;
							SeperatedString = buf_str.substring(2, buf_str.length() - 1).split(Separator);
							if (!SeperatedString[4].isEmpty()) {
								this.reportedStatusFlag = Integer.parseInt(SeperatedString[4]);
								this.reportedStatus = 1;
								Arrays.fill(buf, 0, 20480, (byte) 0);
								timeSet = this.timer.getTick(); // tick is in 0.1s
								j = 0;
								nControl = 0;
								bETX = false;
								bLRC = false;
								continue;
							}
						}
						nControl = 6;
					}
				}

				this.m_uart.reset(); // write ACK/NAK to uart
				byte[] bTemp = { (byte) nControl };
				String bytestring = new String(bTemp);
				ret = m_uart.writeData(bytestring);
				if (ret < 0) {
					transResult.Msg = "send data Error";
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -1;
				}

				if (nControl == 6) {
					len[0] = j - 2;
					Arrays.fill(Response, 0, len[0] + 1, (byte) 0);
					System.arraycopy(buf, 1, Response, 0, len[0]);
					return 0;
				}

				Arrays.fill(Response, (byte) 0);
				break;
			} // end of while

			i++;

		} // end of while (i<3)

		len[0] = 0;
		transResult.Msg = "TIME OUT";
		transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
		m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
		return -3;
	}

	// -1:Error, 0:Succ, -2: EndSession, -3:TimeOut
	private int RecvUartByETXwithoutSTX(byte[] Response, int[] len,
			int timeout) {

		byte[] buf = new byte[20480];
		byte[] tmp = new byte[2];
		int nControl = 0;
		String Separator = String.valueOf('\u001c');

		boolean bETX = false, bLRC = false;

		int timeSet = this.timer.getTick(); // tick is in 0.1s
		int i = 0;
		int j = 0;
		int dwMaxLength = len[0];

		Arrays.fill(buf, 0, 20480, (byte) 0);
		while (i < 3) { // retry 3 times
			j = 0;
			nControl = 0;
			bETX = false;
			bLRC = false;

			while (this.timer.getTick() - timeSet < timeout / 100) { 

				if (isTimeout()){ // check timeout
					len[0] = 0;
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -2;
				}

				Arrays.fill(tmp, 0, 2, (byte) 0);

				int ret = this.uart_read(tmp, 1, 500);
				if (ret == 0) {
					continue;
				} else if (ret != 1) {
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recv error");
					return -1;
				}

				if ((j == 0) && (tmp[0] == 2)) { // skip STX
					continue;
				} 

				if (bETX) // the byte after ETX is the LRC
				{
					bLRC = true;
				}
				if (tmp[0] == 3) // ETX
				{
					bETX = true;
				}

				buf[j++] = tmp[0];
				if (dwMaxLength == j) { // buffer full
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "Recv size beyond Max size");
					nControl = 0x15;
				}

				if ((nControl == 0) && (!bLRC)) { // keep reading until the LRC is received
					continue;
				}

				if (bLRC) {
					String temp = new String(buf);
					String buf_str = temp.substring(0, j - 1);
					if (buf[j - 1] != common.lrc(buf_str)) {
						nControl = 0x15;
						transResult.Msg = "LRC Verify Error";
						m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					} else {
						if (buf_str.substring(2, 5).contentEquals("A35")) { // if index 2 is A35, then parser
							String[] SeperatedString;
							SeperatedString = buf_str.substring(2, buf_str.length() - 1).split(Separator);
							if (!SeperatedString[4].isEmpty()) {
								this.reportedStatusFlag = Integer.parseInt(SeperatedString[4]);
								this.reportedStatus = 1;
								Arrays.fill(buf, 0, 20480, (byte) 0);
								timeSet = this.timer.getTick(); // tick is in 0.1s
								j = 0;
								nControl = 0;
								bETX = false;
								bLRC = false;
								continue;
							}
						}
						nControl = 6;
					}
				}
				this.m_uart.reset();
				byte[] bTemp = { (byte) nControl };
				String bytestring = new String(bTemp);
				ret = m_uart.writeData(bytestring);
				if (ret < 0) {
					transResult.Msg = "send data Error";
					m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
					return -1;
				}

				if (nControl == 6) {
					len[0] = j - 1;
					Arrays.fill(Response, 0, len[0] + 1, (byte) 0);
					System.arraycopy(buf, 0, Response, 0, len[0]);
					return 0;
				}

				Arrays.fill(Response, (byte) 0);
				break;
			} // end of while

			i++;

		} // end of while (i<3)

		len[0] = 0;
		transResult.Code = ProcessTransResult.ProcessTransResultCode.TimeOut;
		transResult.Msg = "TIME OUT";
		m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), transResult.Msg);
		return -3;
	}
	
	private int uart_read(byte[] retBuf, int len, int timeout){
		int startTick = timer.getTick();
		byte[] tempBuf = new byte[1024];
		int ret,offset = 0;
		while (timer.getTick()-startTick < timeout/100) {
			if(offset >= len){
				break;
			}
			ret = m_uart.readData(tempBuf, len-offset);
			if ( ret > 0 ) {
				System.arraycopy(tempBuf, 0, retBuf, offset, ret);
				offset += ret;
			} else if (ret < 0) {
				m_log.writeLog(0, Log._FILE_(), Log._LINE_(), Log._FUNC_(), "ReadData error");
				return -1;
			}
		}
		return offset;
	}

}
