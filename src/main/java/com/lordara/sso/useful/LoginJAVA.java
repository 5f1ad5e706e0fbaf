/*
 * Reads two server addresses, a port and an application code from a properties file, then sends a
 * query to the server and keeps the first result row. The first address is used when a plain
 * socket connection to it succeeds; otherwise the second address is used. The query and
 * application code are packed into an IniSSOMessage with a fixed ten-byte header and sent after a
 * four-byte length prefix. The reply is read by its stated length and decoded. On a non-error
 * reply, three columns are stored for the getters; otherwise the header's error code is returned.
 */
package com.lordara.sso.useful;

import com.lordara.sso.admin.protocol.Content;
import com.lordara.sso.admin.protocol.Header;
import com.lordara.sso.admin.protocol.IniSSOMessage;
import com.lordara.sso.admin.protocol.IniSSOTableModel;
import com.lordara.sso.admin.protocol.ProtocolException;
import com.lordara.sso.admin.protocol.TransportLayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

public class LoginJAVA
{
	protected TransportLayer tsl;
	protected Properties property;
	protected String ASAdress1;
	protected String ASAdress2;
	protected String appcode;
	protected int ASPort;

	private String id;
	private String role;
	private String password;
	
	/**
	 * Two zero bytes, the same value as E_OK, which LoginJAVAException.getErrorCode maps to 0.
	 */
	final	public static byte[] SUCCESS = {0,0};
	
	public LoginJAVA(String propertyName)
	{
		try
		{
			property = loadProperty(propertyName);
			ASAdress1 = property.getProperty("AS1");
			ASAdress2 = property.getProperty("AS2");
			// A missing or non-numeric AGENTPORT makes parseInt throw NumberFormatException, which
			// passes out of the constructor unwrapped.
			ASPort = Integer.parseInt(property.getProperty("AGENTPORT"));
			appcode = property.getProperty("CODE");
		}
		catch(FileNotFoundException e)
		{
			throw new RuntimeException(propertyName+"을 찾을 수 없습니다.");
		}
		catch(IOException e) 
		{
			throw new RuntimeException("property파일을 읽는 데 실패하였습니다.");
		}
	}
	
	public synchronized byte[] queryAS(String query)
		throws
		ProtocolException,
		UnknownHostException
	{
		// Uses the application code read from the CODE property.
		return queryAS(appcode, query);
	}

	public synchronized byte[] queryAS(String appCode, String query) 
		throws
		ProtocolException,
		UnknownHostException
	{
		IniSSOMessage message=null;
		byte[] byteMessage = null;		
		byte[] response =null;
		/** AS에 socket으로 연결 (AS1에 접속되지 않으면 AS2 사용) */
		try{
			String ip;
			// connectTest opens and closes its own socket to AS1, so AS1 is contacted twice when
			// it is up; AS2 is chosen without any check.
			if( connectTest() ){
				ip = ASAdress1;
			}
			else{
				ip = ASAdress2;
			}
			tsl = new TransportLayer(ip, ASPort);
			tsl.init();
		}
		catch ( ProtocolException e ) {
			throw e;
		}

		/** socket으로 db의 column값 읽어오기 */
		try
		{			
			/**	구성된 message를 byte[] 형태로 변환 */
			byteMessage = makeMessage(query, appCode);

			// The prefix holds only the encoded message length, big-endian; a length of 300
			// becomes bytes 0, 0, 1, 44.
			byte[] iniSSOHeaderBytes = new byte[4];

			/** socket에 메시지 길이(4byte)와 메시지 전송 */
			int2bytes(iniSSOHeaderBytes, 0, byteMessage.length);
			tsl.write(iniSSOHeaderBytes, true);						
			tsl.write(byteMessage, true);
			
			/** TCP header에 적어둔 길이 만큼 읽어 들임 */
			int resultLength = tsl.readInt();
			// The buffer size comes entirely from the four bytes the server sends back.
			response = new byte[resultLength];
			tsl.read(response);
			
			message = IniSSOMessage.getDecoded(response);
			IniSSOTableModel resultTableModel = message.getIniSSOTableModel();
			
			if ( Util.isIniSSOMessageError(message) ) {
				// The earlier id, password and role values are left unchanged here, so the getters
				// still return the last successful result.
				return getErrorCode(message);
			}
			else {
				// iniSSO Message에서 읽어들인 column 값을 id, password, role로 저장
				id 		= new String(resultTableModel.getValueAt(0, 0));
				// Row 0, columns 0, 1 and 2 become id, password and role in that order, decoded
				// with the platform default charset, as query.getBytes encodes.
				password= new String(resultTableModel.getValueAt(0, 1));
				role 	= new String(resultTableModel.getValueAt(0, 2));
				
				return SUCCESS;
			}
		}
		catch ( ProtocolException pe ) {
			throw pe;
		}
		finally {
			// Close failures are swallowed, so they cannot replace the returned result or the
			// exception already leaving the try block.
			try { tsl.close();} catch ( ProtocolException e ) {}
		}
	}

	protected byte[] getErrorCode(IniSSOMessage message){
		return message.getHeader().getErrorCode();
	}
	
	protected boolean connectTest(){
		
		Socket s = null;
		try{
			s = new Socket(ASAdress1, ASPort);
		}
		catch(Exception e){
			// Any failure, including an unknown host, counts as unreachable; only a completed
			// connection returns true.
			return false;
		}
		finally{
			try{ 
				if( s!=null ) {s.close();}
			}
			catch( IOException ex ){}
		}		
		return true;
	}
	
	private final byte[] makeMessage(String query, String appCode) 
	{
		// The ten header bytes are fixed for every query; only the total content length is filled
		// in later through setTotalContentLength.
		byte[] head = new byte[10]; //기본형식 헤더 크기
		head[0] = 0;
		head[1] = 0;
		head[2] = 0;
		head[3] = 3;
		head[4] = 4; //프로토콜 상위코드
		head[5] = 2;
		head[6] = 0;
		head[7] = 0;
		head[8] = 0;
		head[9] = 0;	
		//헤더를 생성해둔다.

		Header header = new Header(head, 0);

		Content bind = new Content(query.getBytes());
		Content code = new Content(appCode.getBytes());

		//각각의 값들을 content로 생성해둔다.
		Content[] group = new Content[2];
		// The query goes first and the application code second inside the grouped content.
		group[0] = bind;
		group[1] = code;

		//contents를 만들어둔다.
		Content contents = new Content(group);

		//전체 길이 갱신
		header.setTotalContentLength(contents.getContentLength());
		IniSSOMessage sessionBind = new IniSSOMessage(header, contents);

		return sessionBind.getEncoded();
	}
	
	public String getID()
	{
		// Null until a queryAS call has succeeded; later values come from the most recent success.
		return id;
	}
	
	public String getRole()
	{
		return role;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	protected Properties loadProperty(String propertyName) 
		throws
		FileNotFoundException, 
		IOException 
	{
		File file = new File(propertyName);
		Properties prop = new Properties();

		// A missing file raises FileNotFoundException, which the constructor turns into a
		// RuntimeException.
		if( file.exists() ) {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream is = new BufferedInputStream(fis);
			prop.load (is);
			is.close();
			fis.close();
		}
		else {
			throw new FileNotFoundException();
		}

		return prop;
	}
		
	private final void int2bytes(byte[] b, int off, int val) 
	{
		// Writes the most significant byte first, at b[off].
		b[off + 3] = (byte)((val >>> 0) & 0xFF);
		b[off + 2] = (byte)((val >>> 8) & 0xFF);
		b[off + 1] = (byte)((val >>> 16) & 0xFF);
		b[off + 0] = (byte)((val >>> 24) & 0xFF);
	}
}
