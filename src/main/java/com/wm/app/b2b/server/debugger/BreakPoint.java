/*
 * Describes a debugger breakpoint by host, port, service name and path, and converts it to and
 * from IData so that a list of breakpoints can travel as one IData record. getIData encodes a
 * single breakpoint under four fixed keys, and setIData decodes it again. The static
 * getIData(List) nests each encoded breakpoint under a numbered key, and getBreakPoints unwraps
 * them. equals and hashCode use only those same four fields, so two breakpoints that differ only
 * in oid or map count as equal.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BreakPoint implements IDataCodable, Serializable {

	private static final String KEY_HOST_NAME = "hostName";

	private static final String KEY_PORT = "port";

	private static final String KEY_SERVICE_NAME = "serviceName";

	private static final String KEY_PATH = "path";
	
	protected static final String BREAK_POINT_NAME = "breakPoint";

	private static final long serialVersionUID = 1L;

	/**
	 * The defaults of localhost and 5555 stay in place when the IData given to the IData
	 * constructor lacks these keys or holds null for them.
	 */
	private String hostName = "localhost";

	private int port = 5555;

	private String serviceName;

	private String path;

	/**
	 * Identifier reached only through getOid and setOid; it is not written to IData and takes no
	 * part in equals or hashCode.
	 */
	private String oid;
	
	/**
	 * Set only by the five-argument constructor, so a breakpoint built from IData keeps it false;
	 * getIData does not write it.
	 */
	private boolean map;

	protected BreakPoint() {
	}

	public BreakPoint(IData data) {
		setIData(data);
	}

	public BreakPoint(String hostName, int port, String serviceName, String path) {
		this.hostName = hostName;
		this.port = port;
		this.serviceName = serviceName;
		this.path = path;
	}
	
	public BreakPoint(String hostName, int port, String serviceName, String path, boolean map) {
		this.hostName = hostName;
		this.port = port;
		this.serviceName = serviceName;
		this.path = path;
		this.map = map;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(48);
		buffer.append("Host Name : ");
		buffer.append(hostName);
		buffer.append(" Port : ");
		buffer.append(port);
		buffer.append(" Service Name : ");
		buffer.append(serviceName);
		buffer.append(" Path : ");
		buffer.append(path);
		return buffer.toString();
	}
	
	public boolean isMap() {
		return map;
	}

	@Override
	public int hashCode() {
		// Concatenates the four fields, so host1, 5555, service1, /0 gives "host15555service1/0".
		// Fields that are equal under equals give equal strings, which keeps hashCode consistent
		// with equals.
		String tmp = hostName + port + serviceName + path;
		return tmp.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BreakPoint) {
			BreakPoint comp = (BreakPoint) obj;
			return comp.hostName.equals(this.hostName)
					&& comp.port == this.port
					&& comp.serviceName.equals(this.serviceName)
					&& comp.path.equals(this.path);
		} else {
			return false;
		}
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public void setIData(IData data) {
		IDataCursor cursor = data.getCursor();
		while (cursor.next()) {
			String key = cursor.getKey();
			// Unrecognised keys and null values are skipped, so the matching field keeps its
			// current value.
			if (key.equals(KEY_HOST_NAME) && cursor.getValue() != null) {
				this.setHostName(cursor.getValue().toString());
			} else if (key.equals(KEY_PORT) && cursor.getValue() != null) {
				// The port is read through the stored object's text, so an Integer or a numeric
				// string both work; text that is not a decimal integer throws
				// NumberFormatException.
				this.setPort(Integer.parseInt(cursor.getValue().toString()));
			} else if (key.equals(KEY_SERVICE_NAME)
					&& cursor.getValue() != null) {
				this.setServiceName(cursor.getValue().toString());
			} else if (key.equals(KEY_PATH) && cursor.getValue() != null) {
				this.setPath(cursor.getValue().toString());
			}
		}
		cursor.destroy();
	}

	@Override
	public IData getIData() {
		IData data = BreakPointData.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter(KEY_HOST_NAME, hostName);
		// The int is autoboxed to Integer here, and setIData reads it back through toString and
		// parseInt.
		cursor.insertAfter(KEY_PORT, port);
		cursor.insertAfter(KEY_SERVICE_NAME, serviceName);
		cursor.insertAfter(KEY_PATH, path);
		cursor.destroy();
		return data;
	}

	public static List<BreakPoint> getBreakPoints(IData data) {
		List<BreakPoint> breakPoints = new ArrayList<BreakPoint>();
		IDataCursor cursor = data.getCursor();
		while (cursor.next()) {
			// Keys are ignored and each value is taken to be one breakpoint's IData; a value of
			// another type fails the cast with ClassCastException.
			IData bpData = (IData) cursor.getValue();
			breakPoints.add(new BreakPoint(bpData));
		}
		cursor.destroy();
		return breakPoints;
	}

	public static IData getIData(List<BreakPoint> breakPoints) {
		Values values = new Values();
		// Numbering starts at 1, so a three-element list yields breakPoint1, breakPoint2 and
		// breakPoint3.
		int i = 1;
		for (BreakPoint bp : breakPoints) {
			values.put(BREAK_POINT_NAME + (i++), bp.getIData());
		}
		return values;
	}

	/**
	 * Round-trips four sample breakpoints through getIData and getBreakPoints and prints each
	 * decoded one.
	 */
	public static void main(String[] args) throws Exception {
		List<BreakPoint> l = new ArrayList<BreakPoint>();
		String hostName = "host1";
		l.add(new BreakPoint(hostName, 5555, "service1", "/0"));
		l.add(new BreakPoint(hostName, 5555, "service1", "/0/1"));
		l.add(new BreakPoint(hostName, 5555, "service2", "/1"));
		l.add(new BreakPoint(hostName, 5555, "service2", "/4"));

		IData data = getIData(l);

		List<BreakPoint> l1 = getBreakPoints(data);
		for (BreakPoint bp : l1) {
			System.out.println(bp.toString());
		}
	}
}
