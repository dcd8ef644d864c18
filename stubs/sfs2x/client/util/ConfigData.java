// Replacement for the SmartFoxServer 2X client API, written for this project from its callers:
// connection settings (EmpireSFSClient sets them; SmartFox.connect(host, port) takes its own arguments).
package sfs2x.client.util;

public class ConfigData {
	private String host;
	private int port;
	private String zone;
	private boolean debug;
	private boolean useBBox;
	private int httpPort;
	private int bboxPollingRate;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setUseBBox(boolean useBBox) {
		this.useBBox = useBBox;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	public void setBboxPollingRate(int bboxPollingRate) {
		this.bboxPollingRate = bboxPollingRate;
	}
}
