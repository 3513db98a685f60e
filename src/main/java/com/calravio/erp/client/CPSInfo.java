package com.calravio.erp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.event.MouseMotionListener;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * 
 * This class contains the panel for the child,
 *  this is where we attach our erpForm to.
 */

public class CPSInfo extends JPanel 
{
	private ERPForm m_form;
	private CPSController m_controller;
	private JInternalFrame m_internalFrame;
	private boolean m_showTitle = false;
	
	public CPSInfo(CPSController controller)
	{
		m_controller = controller;
		m_internalFrame = new JInternalFrame();
		m_internalFrame.getContentPane().setLayout(new BorderLayout());
		setLayout(new BorderLayout());
		// The layout set here is replaced by the one added in addBorderLessInternalFrame.
		// setTitle(null) then hides the title bar.
		addBorderLessInternalFrame(m_internalFrame,this);
		setTitle(null);
	}
	
	/**
	 * This method cleans the internal frame
	 * from its border and header.
	 * Also the method adds the internal frame to a Container
	 * 
	 * @param m_internalFrame internal frame to be fitted with the container
	 * @param container container to have the given frame added and fitted
	 * to it
	 * @return the header size
	 */
	private int addBorderLessInternalFrame(JInternalFrame m_internalFrame,
	    Container container){
			final JInternalFrame internalFrame = m_internalFrame;
	      // Component 1 of the frame is treated as the title bar, here and in setTitle. Its height
	      // is measured before the border is removed.
	      int headerHeight = internalFrame.getComponent(1).getPreferredSize().height;
	      internalFrame.setBorder(new EmptyBorder(0,0,0,0));
	      // remove the mouse motion listeners from the title bar
	      Component northPane = ((BasicInternalFrameUI)m_internalFrame.getUI()).getNorthPane();
	      MouseMotionListener[] ms = northPane.getListeners(MouseMotionListener.class);
	      for (int i=0; i < ms.length; i++) {
	      	// Without these listeners, dragging the title bar cannot move the frame inside its
	      	// panel.
	      	northPane.removeMouseMotionListener(ms[i]);
	      }
	      
	      // This layout sizes only the internal frame and ignores any other component in the
	      // container.
	      container.setLayout(new BorderLayout(){
	        public void layoutContainer(Container target){
	        	try{
		            if (!m_showTitle){
		            	// shift the frame up so that its title bar is hidden
		            	internalFrame.setBounds(0,-headerHeight,target.getWidth(),target.getHeight() + headerHeight );
		            } else {
	                    internalFrame.setBounds(0,0,target.getWidth(),target.getHeight());	            
		            }
	        	}
	        	catch(Exception e){
	        		// layout failures are ignored
	        	}
	        }
	      });
	      container.add(m_internalFrame, BorderLayout.CENTER);
	      m_internalFrame.show();
	      return headerHeight;
	  }
    
	 
	/**
	 * Set an ERPForm to this CPSInfo panel.
	 * 
	 * 
	 */
		

	public void setForm(ERPForm form )
	{
		// Only the first form is accepted. Later calls are ignored.
		if (m_form == null)
		{
			m_form = form;
			
			// The form shares the controller's focus manager and form container.
			m_form.setFocusManager(m_controller.getFocusManager(), false);
			
			form.setFormContainer(m_controller.getFormContainer());
			m_controller.getCPSFocusTraversalPolicy().addChild(this);
			addComponentListener(m_form);
			setTitle(m_form.getTitleForHeader());
			m_internalFrame.getContentPane().add(this.m_form, BorderLayout.CENTER);
			// The form is opened only after it has been placed in the frame. Right-to-left
			// orientation is applied after opening.
			m_form.open();
			if(m_controller.getFramework().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT){
				m_form.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
		}
	}

	public void setTitle(String titleForHeader)
	{
		m_internalFrame.setTitle(titleForHeader);
		// A null or empty title hides the title bar, and the layout then shifts the frame up.
		// validate() triggers that relayout.
		m_showTitle = (titleForHeader != null && !"" . equals(titleForHeader)); 
		m_internalFrame.getComponent(1).setEnabled(m_showTitle);
		m_internalFrame.getComponent(1).setVisible(m_showTitle);
		validate();
	}
	
	public ERPForm getForm()
	{
		return m_form;
	}

	public JInternalFrame getInternalFrame()
	{
		return m_internalFrame;
	}
	
}
