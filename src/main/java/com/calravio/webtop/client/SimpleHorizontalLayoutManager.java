package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Lays visible children in one row, left to right or mirrored for right-to-left, with 2 pixels
 * between them, shrinking text buttons proportionally when the row is too narrow.
 */
public class SimpleHorizontalLayoutManager implements LayoutManager2 {
	private int minWidth = 0;
    private int minHeight = 0;
    private int preferredWidth = 0;
    private int preferredHeight = 0;
    private Container target;
    private static final String TEXT_CROP_POSTFIX = "..";
	private static final int INBETWEEN_PADDING = 2;
	

	public SimpleHorizontalLayoutManager(Container target) {
        this.target = target;
    }

    /**
     * Returns the container that uses this layout manager.
     * @return the container that uses this layout manager
     */
    public final Container getTarget() {
        return target;
    }
	/** 
	 * Adds the specified component to the layout and recomputes the sizes.
	 * @param name the name of the component
	 * @param comp the component to be added
	 */
	public void addLayoutComponent(String name, Component comp) {setSizes(comp.getParent());}
	/**
	 * Removes the specified component from the layout and recomputes the sizes.
	 * @param comp the component to remove
	 */
	public void removeLayoutComponent(Component comp) {setSizes(comp.getParent());}

	/**
	 * Adds the specified component to the layout and recomputes the sizes.
	 * @param comp the component to be added
	 * @param constraints an object that defines the position of the component
	 */
	public void addLayoutComponent(Component comp, Object constraints) {setSizes(comp.getParent());}

	
	public synchronized void invalidateLayout(Container targetContainer) {
		
	}
	
	/**
	 * Puts the full text back on every text button before sizes are measured, so preferred widths
	 * come from the unshortened text rather than from a previous crop.
	 */
	private void resetSizeOfTextComponents(Container parent){
		int numComps = parent.getComponentCount();
        for (int i = 0 ; i < numComps ; i++) {
        	Component c = parent.getComponent(i);
        	if(c instanceof ITextIdentifyableButton){
        		ITextIdentifyableButton textIdentifyableButton = (ITextIdentifyableButton)c;
        		if(textIdentifyableButton.isTextButton()){
        			textIdentifyableButton.setShortenedText(textIdentifyableButton.getText());
        		}
        	}
        }
	}
	
    /**
     * Recomputes the cached sizes from the visible children; preferred height and minimum width
     * only ever grow, because they are not reset here.
     */
    private void setSizes(Container parent) {
        int numComps = 0;
        
        resetSizeOfTextComponents(parent);

        Dimension d = null;
        preferredWidth = 0;
	    
        numComps = parent.getComponentCount();

        for (int i = 0 ; i < numComps ; i++) {
            Component c = parent.getComponent(i);
            if(c.isVisible()) {
            	
            	d = c.getPreferredSize();
            	// Padding is added before every visible child except index 0, so if the first
            	// child is hidden its successor still gets a leading 2 pixels.
            	if (i > 0) {
            		preferredWidth += d.width + INBETWEEN_PADDING; // padding horizontal
            	}else{
            		preferredWidth = d.width;
            	}
            	
            	preferredHeight = Math.max(preferredHeight, d.height);
            
            	minWidth = Math.max(c.getMinimumSize().width, minWidth);
            	minHeight = preferredHeight;
            }
        }
        
    }

    /**
     * Computes the preferred size of the container: the summed preferred
     * widths of the visible components plus padding, the largest preferred
     * height, and the container's insets.
     *
     * @param parent the specified component being laid out
     * @see Container
     * @see java.awt.Container#doLayout
     */
    public Dimension preferredLayoutSize(Container parent) {
     
    	Dimension dim = new Dimension(0, 0);
    	
    	setSizes(parent);
    	
        Insets insets = parent.getInsets();

        dim.width = preferredWidth
                    + insets.left + insets.right;
        dim.height = preferredHeight 
                     + insets.top + insets.bottom;
 
        
        return dim;
    }

    /**
     * Returns the minimum size of the container, based on the sizes
     * computed by the last size calculation plus the container's insets.
     *
     * @param parent the specified component being laid out
     * @see java.awt.Container
     * @see java.awt.Container#doLayout
     */
    public Dimension minimumLayoutSize(Container parent) {
    
    	
    	Dimension dim = new Dimension(0, 0);
		Insets insets = parent.getInsets();

		dim.width = minWidth + insets.left + insets.right;
        dim.height = minHeight 
                     + insets.top + insets.bottom;
        
        
        return dim;
    }
	
    /**
     * Called by the AWT when the specified container needs to be laid out.
     * Text buttons are shrunk and their text shortened when the container
     * is narrower than the preferred width.
     *
     * @param parent the container to be laid out
     */
    
	
	public void layoutContainer(Container parent) {

        Insets insets = parent.getInsets();
        int x = 0;
        int y = insets.top;
        
        // Make sure to get the sizes of the container first
        setSizes(parent);
	     
        Dimension alloc = parent.getSize();
        int availableWidth = alloc.width - insets.left - insets.right;
        boolean isButtonShrinkingRequired = availableWidth < this.preferredWidth;
     
        // Stays zero when everything fits, so widths are used unchanged.
        BigDecimal shrinkPercentage = new BigDecimal (0.0d);
        if(isButtonShrinkingRequired){
        	shrinkPercentage = getTrueShrinkablePercentageRequired(availableWidth, this.preferredWidth);
        }
        
        for (int i = 0 ; i < parent.getComponentCount() ; i++) {
        	
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
            	Dimension d = c.getPreferredSize();

            	// Only text buttons shrink; other children keep their preferred width and take
            	// space first.
            	if(c instanceof ITextIdentifyableButton && isShrinkableComponent(c)){
            		ITextIdentifyableButton textButton = (ITextIdentifyableButton)c;
            		if(isButtonShrinkingRequired){            		
	            		d = getHorizonalShrunkDimension(c.getPreferredSize(), shrinkPercentage);  
	            		
	            		String shortenedText = getShortenedText(textButton.getText(), textButton.getMaxTextPixels(d.width), textButton.getFontMetrics(textButton.getFont()));
	            		textButton.setShortenedText(shortenedText);
	            		// The full text goes into the tooltip while the label is cropped, and the
	            		// tooltip is cleared when no shrinking is needed.
	            		textButton.setToolTipText(textButton.getText());
	            		c.setSize(d);
	            		
            		}else{
            			textButton.setToolTipText(null);
            		}
            	}
            	
            		int width = d.width;
            		int height= Math.max(this.preferredHeight, d.height);
                 
            		// In right-to-left, positions mirror from the parent's right edge using the
            		// same running x offset.
            		int horpos = (parent.getComponentOrientation() == 
                        ComponentOrientation.RIGHT_TO_LEFT)
                       ? (parent.getWidth() - insets.right - width) - x
                       : insets.left + x;
	        		
	        		c.setBounds(horpos, y, width, height);
	        
	        		x += d.width + INBETWEEN_PADDING; // horizontal padding
            
            }
        }
        
     
        if(parent != null && parent.getParent() != null){
        	parent.getParent().repaint();
        }
    }
	
	/**
	 * Scales the width by (1 - shrink). Example: width 100 and shrink 0.25 give 75; intValue
	 * truncates any fraction. The passed Dimension is changed and returned.
	 */
	private Dimension getHorizonalShrunkDimension(Dimension preferredSize, BigDecimal shrinkPercentage) {
		BigDecimal newWidth = new BigDecimal(preferredSize.width).subtract(shrinkPercentage.multiply(new BigDecimal(preferredSize.width)));
		
		preferredSize.setSize(newWidth.intValue(), preferredSize.height);
		return preferredSize;
	}

	/**
	 * Keeps whole characters while their summed widths fit in maxNumPixels, then appends ".." if
	 * anything was dropped; the suffix itself is not counted, so the result can be wider than the
	 * limit. A limit below the first character's width yields just "..".
	 */
	private String getShortenedText(String originalText, int maxNumPixels, FontMetrics fontMetrics) {
		
		
		StringBuffer currrentString = new StringBuffer();
		int currentLength = 0;
		for(int i = 0; i <originalText.length(); i++){
			if(currentLength + fontMetrics.charWidth(originalText.charAt(i)) <= maxNumPixels){
				currentLength+=fontMetrics.charWidth(originalText.charAt(i));
				currrentString.append(originalText.charAt(i));
			}else{
				break;
			}
		}
		if(originalText.length()>currrentString.toString().length()){
			currrentString.append(TEXT_CROP_POSTFIX);
		}
		
		return currrentString.toString();
	}

	private boolean isShrinkableComponent(Component c) {
		boolean isShrinkable = false;
		if(c instanceof ITextIdentifyableButton){
    		ITextIdentifyableButton textIdentifyableButton = (ITextIdentifyableButton)c;
    		if(textIdentifyableButton.isTextButton() ){
    			isShrinkable = true;
    		}
		}
		return isShrinkable;
	}

	/**
	 * Returns the fraction every text button must lose so that fixed widths plus shrunk text
	 * widths fill the space. Example: available 300, fixed 100, text 250 gives 1 - 200/250 = 0.2.
	 * Counts only visible children of the target and allows for the padding between them; returns
	 * 0 when there are no text buttons.
	 */
	private BigDecimal getTrueShrinkablePercentageRequired(int totalAvaliableSpace, int preferredSpace) {
		BigDecimal unshrinkableSpace = new BigDecimal("0.0");
		BigDecimal shrinkableSpaceCurrentSize = new BigDecimal("0.0");//total width of shrinkable text buttons

		BigDecimal realPercentage = new BigDecimal("0.0");
		int visibleCount = 0;
		for(int i = 0; i <target.getComponentCount(); i++){
			Component comp = target.getComponent(i);
			if(!comp.isVisible()){
				continue;
			}
			visibleCount++;
			
			if(comp instanceof ITextIdentifyableButton){
				ITextIdentifyableButton textIdentifyableButton = (ITextIdentifyableButton)comp;
				if(textIdentifyableButton.isTextButton() ){
					shrinkableSpaceCurrentSize = shrinkableSpaceCurrentSize.add(new BigDecimal(comp.getPreferredSize().width));
				}else{
					unshrinkableSpace = unshrinkableSpace.add(new BigDecimal(comp.getPreferredSize().width));
				}
			}else{
				unshrinkableSpace = unshrinkableSpace.add(new BigDecimal(comp.getPreferredSize().width));
			}
		}
		
		BigDecimal totalSpaceAllowed = new BigDecimal(totalAvaliableSpace - Math.max(visibleCount - 1, 0) * INBETWEEN_PADDING).subtract(unshrinkableSpace);
		
		if(shrinkableSpaceCurrentSize.compareTo(new BigDecimal("0.0")) != 0){
			// Ten decimal places with half-up rounding keep the division from throwing on
			// non-terminating results.
			realPercentage = (new BigDecimal("1.0")).subtract(totalSpaceAllowed.divide(shrinkableSpaceCurrentSize, 10, RoundingMode.HALF_UP));
		}
		
		return realPercentage;
	}
	
	private Component getTargetsComponent(Container targetContainer, Component layoutsComponent) {
		
		for(int i =0; i < targetContainer.getComponentCount(); i++){
			Component targetComp = targetContainer.getComponent(i);
			
			if(layoutsComponent.getName() != null && targetComp.getName() !=null &&
				layoutsComponent.getName().equals(targetComp.getName())){
				return targetComp;
			}
		}
		
		return null;
	}
    /**
     * Returns the class name of this layout manager.
     * @return  the class name of this layout manager.
     */
    public String toString() {
        return getClass().getName();
    }

	/**
	 * Alignment is always 0; the call is used to refresh cached sizes.
	 */
	public float getLayoutAlignmentX(Container targetComp) {
		setSizes(targetComp);
		return 0;
	}

	public float getLayoutAlignmentY(Container targetComp) {
		setSizes(targetComp);
		return 0;
	}

	
	/**
     * Returns the last computed preferred width and height.
     */
	public Dimension maximumLayoutSize(Container targetComp) {
		return new Dimension(preferredWidth,preferredHeight);
	}
}
