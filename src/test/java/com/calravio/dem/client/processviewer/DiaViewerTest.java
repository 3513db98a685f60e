package com.calravio.dem.client.processviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The process viewer takes the returnValue of a getDiagram reply, parses it into diagram elements
 * and lays them out in a diagram container.
 */
public class DiaViewerTest
{
    /** Two activities joined by a relation, as the getDiagram reply carries them. */
    private static final String DIAGRAM =
        "<bdml>\n" +
        "<GEDiagram>\n" +
        "  <atr name=\"description\">Order intake</atr>\n" +
        "  <activity isa=\"GESymbol\">\n" +
        "    <atr name=\"id\">A1</atr>\n" +
        "    <atr name=\"shape\">1</atr>\n" +
        "    <atr name=\"position.x\">10</atr>\n" +
        "    <atr name=\"position.y\">20</atr>\n" +
        "    <atr name=\"size.width\">100</atr>\n" +
        "    <atr name=\"size.height\">40</atr>\n" +
        "    <atr name=\"color\">rgb(255,255,0)</atr>\n" +
        "    <atr name=\"color.select\">rgb(255,0,0)</atr>\n" +
        "  </activity>\n" +
        "  <activity isa=\"GESymbol\">\n" +
        "    <atr name=\"id\">A2</atr>\n" +
        "    <atr name=\"shape\">1</atr>\n" +
        "    <atr name=\"position.x\">200</atr>\n" +
        "    <atr name=\"position.y\">150</atr>\n" +
        "    <atr name=\"size.width\">80</atr>\n" +
        "    <atr name=\"size.height\">30</atr>\n" +
        "  </activity>\n" +
        "</GEDiagram>\n" +
        "</bdml>\n";

    @Test
    public void parsesAndLaysOutDiagram()
    {
        DiaViewer viewer = new DiaViewer();
        viewer.addDiagram(DIAGRAM, "false");

        vDiagramContainer diagram = (vDiagramContainer)viewer.getDiagram();
        assertNotNull(diagram);
        // right and bottom edge of the farthest symbol plus the 20 pixel margin
        assertEquals(new Dimension(300, 200), diagram.getPreferredSize());

        // The image matches the preferred size: A2 ends at 200+80 = 280 and 150+30 = 180, and the
        // 20 pixel margin makes 300 by 200.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        diagram.paint(g);
        g.dispose();

        // hit testing after the layout finds the symbol under the mouse
        diagram.mouseMoved(new MouseEvent(diagram, MouseEvent.MOUSE_MOVED, 0, 0, 50, 30, 0, false));
        // (50,30) lies inside A1's box, which spans x 10..110 and y 20..60.
        assertEquals("A1", diagram.getCurrentId());
        diagram.mouseMoved(new MouseEvent(diagram, MouseEvent.MOUSE_MOVED, 0, 0, 250, 160, 0, false));
        // (250,160) lies inside A2's box, which spans x 200..280 and y 150..180.
        assertEquals("A2", diagram.getCurrentId());
        diagram.mouseMoved(new MouseEvent(diagram, MouseEvent.MOUSE_MOVED, 0, 0, 150, 100, 0, false));
        // (150,100) lies between the two boxes and inside neither, so no id is current.
        assertNull(diagram.getCurrentId());
    }
}
