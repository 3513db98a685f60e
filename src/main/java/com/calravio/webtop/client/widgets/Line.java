package com.calravio.webtop.client.widgets;

import java.awt.Point;

/**
 * A line from one point to another, such as a divider drawn between panels.
 */
public class Line
{
	private final Point m_point1;
	private final Point m_point2;

	public Line(Point a_point1, Point a_point2)
	{
		m_point1 = a_point1;
		m_point2 = a_point2;
	}

	public Point getPoint1()
	{
		return m_point1;
	}

	public Point getPoint2()
	{
		return m_point2;
	}
}
