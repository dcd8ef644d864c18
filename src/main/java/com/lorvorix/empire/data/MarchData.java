package com.lorvorix.empire.data;

/**
 * A march on the world map: from (startX, startY) to (x, y), its total and left time in ms.
 */
public class MarchData {

	private int marchId;
	private int startX;
	private int startY;
	private int x;
	private int y;
	private long totalTime;
	private long leftTime;

	public void setMarchId(int marchId) {
		this.marchId = marchId;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setLeftTime(long leftTime) {
		this.leftTime = leftTime;
	}
}
