package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Vector;

/**
 * Tree node holding typed children, keyed attributes and optional pre and post fallback elements
 * that supply attributes missing here.
 */
public class sElement {
	/* static */
	private static long s_noElements; 		      // totale elements in existence

	private Vector m_children; 		 // all direct descendants (child nodes)
	private Vector m_attributes;     // list of attributes
	private sType m_type = new sType();          // this elements type
	private sElement m_preFallback;       // fall back this element if it does not exist
	private sElement m_postFallback;      // given fall back this element if it does not exist
	private sElement m_parent; 		 // element directly above in the hierarchy 
	private String m_elementData ;// the String data in an element is its value
	private static sTypeTable s_typetable = new sTypeTable(); // this is the master table
	
public sElement() {
	m_children     = new Vector(0);
	m_attributes = new Vector(0);
	s_noElements++;
}//end ctor

public sElement( sElement anElement ) {
	this();
	copy(anElement);
}//end ctor sElement

public sElement(sType aType) {
	this();
	setType(aType);
}//end ctor sElement(sType)
	
private void removeOldMembers() {
	while(getNMembers() > 0) {
		this.remove(getMember(getNMembers()-1));
	}//end while	
}//end removeOldMembers

/**
 * The pre fallback is cleared, not copied, so a copy only inherits attribute lookups through the
 * post fallback.
 */
private void copyTypeFallbackAndParent(sElement anElement) {
		// copy over type and fall back
		m_type 		   = anElement.m_type;
		m_preFallback  = null;
		m_postFallback = anElement.m_postFallback;
		// destinations parent
		setParent( anElement.getParent() );	
}//end copyTypeFallbackAndParent

public void copyAttribs( sElement anElement ) {
	for ( int t = 0, max = anElement.getNAttrs(); t < max; t++ ) {
		sAttribute attr = anElement.getAttr(t);
		add(new sAttribute( attr ));
	}//end forloop
}//end copyAttribs

/**
 * Attributes are appended, not replaced wholesale; add() drops any existing attribute with the
 * same key first. Always returns true.
 */
public boolean copy( sElement anElement ) {
	if ( this != anElement ) {
		// copy over attributes
		copyAttribs(anElement);
		// lose old children
		removeOldMembers();
		// copy over child nodes
		for ( int t = 0, nMembers = anElement.getNMembers(); t < nMembers; t++ )
			insert( new sElement( anElement.getMember( t ) ) );
		// copy over type and fall back
		copyTypeFallbackAndParent( anElement );
	}//end if
	return true;
}//end copy(sElement)

/**
 * With a factory each child is rebuilt by the factory and copied recursively; attributes are not
 * copied on this path.
 */
public boolean copy( sElement sanElement, sElementFactory theFactory ) {
	if (theFactory != null) {
		if ( this != sanElement ) {
			// lose old children
			removeOldMembers();
			for ( int t = 0, nMembers = sanElement.getNMembers(); t < nMembers; t++ ) {
				sElement anElement = sanElement.getMember(t);
				sElement insertMe = theFactory.createElement(anElement.getType());
				insertMe.copy( anElement, theFactory );
				insert(insertMe);
			}//end forloop
			// copy over type and fall back
			copyTypeFallbackAndParent( sanElement );
		}//end if
	} else {
		copy(sanElement);
	}//end else-if-else
	return true;
}//end copy( sElement, sElementFactory )

	/////////////////////////////////////////////////////////////////////////////

@Override
protected void finalize() throws Throwable {
	super.finalize();
} //end finalize

/**
 * Order matters: children are destroyed before this node leaves its parent, and the count drops
 * only if nothing throws first.
 */
public void delete() {
		try {
			invalidate( this );
			destroyChildren();
			setParent( null );
			finalize();
			s_noElements--;
		} catch (Throwable anException) {
			return;
		}//end catch
}//end delete

public void invalidate(sElement anElement, boolean doInvalidateDescendants ) {
	if(doInvalidateDescendants) 
		for( int t = 0, num = getNMembers(); t < num; t++ ) {
			sElement anInvalidElement = getMember(t);
			if ( anInvalidElement != null )
				anInvalidElement.invalidate( anElement );
		}//end forloop
}//end invalidate(sElement, boolean)

public void invalidate( sElement anElement ) {
	invalidate ( anElement, true );
}//end invalidate(sElement)

/**
 * Only touches the child list; callers keep m_parent in step through setParent.
 */
private void insertChild( sElement anElement ) {
	m_children.addElement( anElement );
}//end insertChild

/**
 * A null element is refused with false; otherwise reparenting moves it out of any previous
 * parent's list.
 */
public boolean insert( sElement anElement ) {
	if ( signalElementChange( anElement, 0 ) == false )
		return false;
	else
		anElement.setParent( this );
	return true;
}//end insert(sElement)

private void removeChild( sElement anElement ) {
	m_children.removeElement( anElement );
}//end removeChild(sElement)

/**
 * An element that is not a child counts as a success and is left untouched.
 */
public boolean remove( sElement anElement ) {
	if ( hasChild(anElement) == false )
		return true;
	else if ( signalElementChange( anElement, 2 ) == false )
		return false;
	else
		anElement.setParent( null );
	return true;
}//end remove(sElement)

  
private void destroyChild( sElement anElement ) {
	anElement.delete();
}//end destroyChild(sElement)

/**
 * Each delete() detaches the child from this list, which is what lets the loop end.
 */
private void destroyChildren() {
	while ( m_children.size() > 0 )
		destroyChild( ( (sElement)m_children.lastElement() ) );
}//end destroyChildren()

public boolean destroy( sElement anElement ) {
	if ( hasChild(anElement) == false )
		return true;
	else if ( signalElementChange( anElement, 2 ) == false )
		return false;
	else
		destroyChild( anElement );
	return true; 
}//end destroy(sElement)

public void destroyAll() {
	destroyChildren();
}//end destroyAll()

/**
 * Keeps both sides of the link in step: the old parent's list loses this node before the new
 * parent's list gains it.
 */
public void setParent( sElement anElement ) {
	if ( m_parent != anElement ) {
		if ( m_parent != null )
			m_parent.removeChild(this);
		m_parent = anElement;
		if ( m_parent != null )
			m_parent.insertChild(this);
	}//end if
}//end setParent(sElement)

public sElement getParent() {
	return m_parent;
}//end getParent()
  
private boolean signalElementChange( sElement anElement, int aState ) {
	if ( anElement != null )
		return true;
	else
		return false;
}//end signalElementChange

private Void signalPreWrite(sWritableContext context) {
	// prepare for writing
	syncOut();
	return null;
}//end signalPreWrite

private void signalPostWrite(Void customData) {
}//end signalPostWrite

private void signalPostRead() {
	syncIn();
}//end signalPostRead

public void syncIn() {
	// called after an element has been read in from a file
}//end syncIn

public void syncOut() {
	// called before an element has been written out to a file
}//end syncOut

/**
 * Returns null when no ancestor matches; this node itself is never checked.
 */
public sElement findParent( sType aType ) {
	sElement root = this;
	while ( (root = root.getParent()) != null ) {
		if ( root.isOfType( aType ) )
			break;
	}//end while
	return root;
}//end findParent

private boolean hasChild( sElement anElement ) {
	return m_children.contains( anElement );
}//end hasChild

/**
 * Indexes past the end give null, but a negative index still reaches elementAt and throws.
 */
public sElement getMember( int anIndex ) {
	if ( anIndex > getNMembers() - 1 )
		return null;
	else
		return (sElement)m_children.elementAt( anIndex );
}//end getMember(int)

/**
 * Exact matching compares type references; otherwise derived types also match. anIndex counts only
 * matching children.
 */
public sElement getMember( final int anIndex, final sType aType, final boolean a_match_exact ) {
	// return the anIndexth node of the appropriate type 
	int nFound = 0;
	for ( int t = 0, nMembers = getNMembers(); t < nMembers; t++ ) {
		sElement anElement = getMember( t );
		final boolean match_found;
		if ( a_match_exact ) {
			match_found = anElement.m_type == aType;
		} else {
			match_found = anElement.isOfType( aType );
		}//end-if-else		
		if ( match_found ) {
			if ( nFound++ == anIndex )
				return anElement;
		}//end if
	}//end forloop
	return null;
}//end getMember(int, sType, boolean)

/**
 * getMember returns the anIndexth member of the given type or a derived type.
 */
public sElement getMember( int anIndex, sType aType ) {
	return getMember( anIndex, aType, false );
}//end getMember(int, sType)

/**
 * Children are scanned last to first, and each child is tested before its own descendants.
 */
public sElement findMember( sKey aKey, sValue aVal, boolean searchDescendants ) {
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		sElement anElement = getMember( t );
		if ( anElement.getValue( aKey ) != null && anElement.getValue( aKey ).isEqual( aVal ) )
			return anElement;
		else if ( searchDescendants ) {
			sElement found = anElement.findMember( aKey, aVal, searchDescendants );
			if ( found != null )
				return found;
		}//end if-else
	}//end forloop
	return null;
}//end findMember(sKey, sValue, boolean)

public sElement findMember( sKey aKey, sValue aVal, sType aType, boolean searchDescendants ) {
	// searches any embedded stuff!
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		sElement anElement = getMember( t );
		if ( anElement.isOfType( aType ) && anElement.getValue( aKey ) != null && anElement.getValue( aKey ).isEqual( aVal ) )
			return anElement;
		else if ( searchDescendants ) {
			sElement found = anElement.findMember( aKey, aVal, aType, searchDescendants );
			if ( found != null )
				return found;
		}//end if-else
	}//end forloop
	return null;
}//end findMember(sKey, sValue, sType, boolean)

public int findNMembers(Vector views, sKey name, sValue val) {
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		sElement member = getMember( t );
		if ( member.getValue( name ) != null && member.getValue( name ).isEqual( val ) )
			views.addElement( member );
	}//end forloop
	return views.size();
}//end findNMembers(Vector, sKey, sValue )

public int findNMembers(Vector views, sKey name, sValue val, sType type) {
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		sElement member = getMember( t );
		if ( member.isOfType( type ) && member.getValue( name ) != null && member.getValue( name ).isEqual( val ) )
			views.addElement( member );
	}//end forloop
	return views.size();
}//end findNMembers(Vector, sKey, sValue, sType)

public int getNMembers() {
	return m_children.size();
}//end getNMembers()

public int getNMembers( sType type ) {
	int nMembers = 0;
	for ( int t = getNMembers() - 1; t >= 0; t-- )
		if ( getMember( t ).isOfType( type ) ) nMembers++;
	return nMembers;
}//end getNMembers(sType)

public int getLevel() {
	int depth = 0;
	sElement anElement = getParent();
	while ( anElement != null ) { depth++; anElement = anElement.getParent(); }
	return depth;
}//end getLevel()
  
public long getCount() {
	return s_noElements;
}//end getCount()

public void setType(sType aType) {
	m_type = aType;
}//end setType(sType)

public sType getType() {
	return m_type;
}//end getType()

public static sType name2type( String aName ) {
	return s_typetable.xlate( aName );
}//end name2type(String)

public boolean isOfType(sType aType) {
	return getType().isOfType(aType);
}//end isOfType(sType)

public boolean isOfType(sType derivedType, sType baseType) {
	return derivedType.isOfType( baseType );
}//end isOfType(sType, sType)

public static boolean registerType(sType derivedType, sType baseType) {
	return derivedType.setBase(baseType);
}//end registerType(sType, sType)

public void setPreFallback( sElement anElement ) {
	m_preFallback = anElement; 
}//end setPreFallback

public sElement getPreFallback() {
	return m_preFallback;
}//end getPreFallback()

public void setPostFallback( sElement anElement ) {
	m_postFallback = anElement; 
}//end setPostFallback(sElement)

public sElement getPostFallback() {
	return m_postFallback;
}//end getPostFallback

// attribs
public sElement add( sAttribute anAttr ) {
	// A new attribute replaces any attribute with the same key on this element, so keys stay
	// unique locally.
	if ( signalAttributeChange( anAttr, 0 ) ) {
		removeValue(anAttr.getKey());
		m_attributes.addElement( anAttr );
		anAttr.setParent(this);
	}//end if
	return this;
}//end add(sAttribute)

public sElement remove( sAttribute anAttr ) {
	if ( signalAttributeChange( anAttr, 2 ) ) {
		m_attributes.removeElement( anAttr );
		anAttr.setParent(null);
	}//end if
	return this;
}//end remove(sAttribute)

public int getNAttrs() {
	return m_attributes.size();
}//end getNAttrs()

public int getNAttrs( long view ) {
	int nAttrs = 0;
	sAttribute attr;
	for ( int t = getNAttrs() - 1; t >= 0; t-- ) {
		attr = (sAttribute)m_attributes.elementAt( t );
		if ( attr.getView() == view )
			nAttrs++;
	}//end forloop
	return nAttrs;
}//end getNAttrs(long)

/**
 * anIndex counts only attributes whose view equals aView.
 */
public sAttribute getAttr(final int anIndex, final long aView ) {
	int nAttrs = -1;
	for ( int t = 0; t < getNAttrs(); t++ ) {
		sAttribute attr = (sAttribute)m_attributes.elementAt( t );
		if ( attr.getView() == aView )
			if( ++nAttrs == anIndex ) return attr;
	}//end forloop
	return null;
}//end getAttr(int, long)

public sAttribute getAttr( int anIndex ) {
	if ( anIndex > getNAttrs() - 1 )
		return null;
	else
		return (sAttribute)m_attributes.elementAt( anIndex );
}//end getAttr(int)

public sAttribute find( sKey aKey, boolean a_delegate ) {
	return doRegularFind( aKey, a_delegate );
}//end find

public sAttribute find( sKey aKey ) {
	boolean defaultDelegate = false;
	return find( aKey, defaultDelegate );
}//end find

/**
 * Lookup order is pre fallback chain, then this element newest first, then post fallback chain;
 * keys match by reference.
 */
private sAttribute doRegularFind(sKey aKey, boolean a_delegate2) {
	if ( a_delegate2 ) {
		sElement preFb = getPreAttribs();
		if ( preFb != null ) {
			sAttribute attr = preFb.doRegularFind( aKey, a_delegate2 );
			if ( attr != null )
				return attr;
		}//end if
	}//end if
	for ( int t = getNAttrs() - 1; t >= 0; t-- ) {
		if ( ( (sAttribute)m_attributes.elementAt(t) ).getKey() == aKey )
			return (sAttribute)m_attributes.elementAt(t);
	}//end forloop
	if ( a_delegate2 ) {
		sElement postFb = getPostAttribs();
		if ( postFb != null ) {
			sAttribute attr = postFb.doRegularFind( aKey, a_delegate2 );
			if ( attr != null )
				return attr;
		}//end if
	}//end if
	return null;
}//end doRegularFind(sKey, boolean)

public boolean hasValue( sKey aKey ) {
	return ( find( aKey, false ) != null );
}//end hasValue

/**
 * Searches the fallbacks too; a missing key yields null, not an empty value.
 */
public sValue getValue( sKey aKey ) {
	sAttribute anAttr;
	if ( ( anAttr = find( aKey, true ) ) != null ) 
		return anAttr.getValue(this);
	else
		signalAttributeNotFound( aKey );
	return null;
}//end getValue(sKey)

/**
 * setValue true if the attribute is set, else false
 */
public boolean setValue( sKey aKey, sValue aVal ) {
	sAttribute attr = find( aKey, false );
	if ( attr != null ) {
		if ( signalAttributeChange( attr, 1 ) == false )
			return false;
		attr.setValue( aVal );
	} else {
		attr = new sAttribute( aKey, aVal );
		if ( signalAttributeChange( attr, 0 ) == false ) {
			attr.delete();
			return false;
		} else {
			sAttribute attr2;
			if ( ( attr2 = this.find( aKey, true ) ) != null )
				attr.setView( attr2.getView() );
			this.add( attr );
		}//end if
	}//end if
	return true;
}//end setValue(sKey, sValue)

public boolean removeValue( sKey aKey ) {
	sAttribute attr = find( aKey, false );
	if ( attr == null ) 
		return false;
	remove( attr );
	return true;
}//end removeValue(sKey)

/**
 * Walks up anIndex levels, stopping at the root; an index of zero or less returns an empty value.
 */
public sValue getParentValue( sKey aKey, int anIndex ) {
	sElement aParent = null;
	sElement current = this;
	while ( anIndex-- > 0 ) {
		if ( (aParent = current.getParent()) == null )
			break;
		current = aParent;
	}//end while	
	return ( ( aParent == null ) ? new sValue() : aParent.getValue( aKey ) );
}//end getParentValue(sKey, int)

public sValue getParentValue( sKey aKey, sType aType ) {
	sElement aParent = this.findParent( aType );
	return ( ( aParent == null ) ? ( new sValue() ) : aParent.getValue( aKey ) );
}//end getParentValue(sKey, sType)

public sElement getPreAttribs() {
	return m_preFallback;
}//end getPreAttribs()

public sElement getPostAttribs() {
	return m_postFallback;
}//end getPostAttribs()

private boolean signalAttributeChange( sAttribute anAttribute, int anAction) {
	// just for interception  
	return true;
}//end signalAttributeChange

private void signalAttributeNotFound( sKey anAttributeKey) {
	// just for interception
}//end signalAttributeNotFound

public void trimAttributes() {
	trimAttributes(0);
}//end trimAttributes()

/**
 * Drops attributes whose value matches the fallback's by reference, so such a value would come
 * from the fallback.
 */
public void trimAttributes(long view) {
	sElement fallback = getPostAttribs();
	if ( fallback != null ) {
		for ( int t = getNAttrs() - 1; t >= 0; t-- ) {
			sAttribute attr = getAttr(t);
			if ( view == 0 && !attr.hasView(view) )
				continue;
			sAttribute fb;
			if ( ( fb = fallback.find( attr.getKey(), true ) ) != null ) {
				if ( fb.getValue() == attr.getValue() )
					remove(attr);
			}//end if
		}//end forloop
	}//end if
}//end trimAttributes(long)

//apply

private void doApply( sElementFunction a_func ) {
	if ( a_func.test( this ) )
		a_func.process( this );
}//end doApply

public void apply( sElementFunction a_func ) {
	a_func.start();
	doApply(a_func);
	a_func.stop();
}//end apply

/**
 * Visits direct children only; isDone is checked before each child.
 */
public void loop( sElementFunction a_func ) {
	a_func.start();
	for ( int t = 0, num = getNMembers(); t < num; t++ ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doApply( a_func );
		}//end if-else
	}//end forloop
	a_func.stop();
}//end loop()

public void loopReverse( sElementFunction a_func ) {
	a_func.start();
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doApply( a_func );
		}//end if-else
	}//end forloop
	a_func.stop();
}//end loopReverse(sElementFunction)

private void doRecurse( sElementFunction a_func ) {
	for ( int t = 0, num = getNMembers(); t < num; t++ ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doApply( a_func );
			anElement.doRecurse( a_func );
		}//end if-else
	}//end forloop
}//end doRecurse(sElementFunction)

/**
 * Children are processed before their parents, so deeper nodes are handled first.
 */
private void doRecurseOutwards( sElementFunction a_func ) {
	for ( int t = 0, num = getNMembers(); t < num; t++ ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doRecurseOutwards( a_func );
			anElement.doApply( a_func );
		}//end if-else
	}//end forloop
}//end doRecurseOutwards(sElementFunction)

private void doRecurseReverse( sElementFunction a_func ) {
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doApply( a_func );
			anElement.doRecurseReverse( a_func );
		}//end if-else
	}//end forloop
}//end doRecurseReverse(sElementFunction)

private void doRecurseReverseOutwards( sElementFunction a_func ) {
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doRecurseReverseOutwards( a_func );
			anElement.doApply( a_func );
		}//end if-else
	}//end forloop
}//end doRecurseReverseOutwards(sElementFunction)

public void recurse( sElementFunction a_func ) {
	a_func.start();
	doRecurse( a_func );
	a_func.stop();
}//end recurse(sElementFunction)

public void recurseOutwards(sElementFunction a_func) {
	a_func.start();
	doRecurseOutwards(a_func);
	a_func.stop();
}//end recurseOutwards(sElementFunction)

public void recurseReverse( sElementFunction a_func ) {
	a_func.start();
	doRecurseReverse( a_func);
	a_func.stop();
}//end recurseReverse(sElementFunction)

public void recurseReverseOutwards( sElementFunction a_func ) {
	a_func.start();
	doRecurseReverseOutwards( a_func );
	a_func.stop();
}//end recurseReverseOutwards(sElementFunction)

/**
 * Starts at the parent, so this element itself is not visited.
 */
public void climb( sElementFunction a_func ) {
	a_func.start();
	sElement anElement = this.getParent();
	while ( anElement != null ) {
		if ( a_func.isDone() )
			break;
		else {
			anElement.doApply( a_func );
			anElement = anElement.getParent();
		}//end if-else
	}//end while
	a_func.stop();
}//end climb(sElementFunction)

/**
 * Follows only post fallbacks, starting with this element.
 */
public void fallBack( sElementFunction a_func ) {
	a_func.start();
	sElement anElement = this;
	while ( anElement != null ) {
		if ( a_func.isDone() )
			break;
		else {
			anElement.doApply( a_func );
			anElement = anElement.getPostFallback();
		}//end if-else
	}//end while
	a_func.stop();
}//end fallBack(sElementFunction)

// attribute functions

private void doLoop( sAttributeFunction a_func ) {
	for ( int t = 0, num = getNAttrs(); t < num; t++ ) {
		if ( a_func.isDone() )
			break;
		else {
			sAttribute anAttr = getAttr( t );
			if ( a_func.test( anAttr ) )
				a_func.process( anAttr );
		}//end if-else
	}//end forloop
}//end doLoop(sAttributeFunction)

private void doLoopReverse( sAttributeFunction a_func ) {
	for ( int t = getNAttrs() - 1; t >= 0; t-- ) {
		if ( a_func.isDone() )
			break;
		else {
			sAttribute anAttr = getAttr( t );
			if ( a_func.test( anAttr ) )
				a_func.process( anAttr );
		}//end if-else
	}//end forloop
}//end doLoopReverse(sAttributeFunction)

public void loop( sAttributeFunction a_func ) {
	a_func.start();
	doLoop( a_func );
	a_func.stop();
}//end loop(sAttributeFunction)

public void loopReverse( sAttributeFunction a_func ) {
	a_func.start();
	doLoopReverse( a_func );
	a_func.stop();
}//end loopReverse(sAttributeFunction)

private void doRecurse( sAttributeFunction a_func ) {
	for ( int t = 0, num = getNMembers(); t < num; t++ ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doLoop( a_func );
			anElement.doRecurse( a_func );
		}//end if-else
	}//end forloop
}//end doRecurse(sAttributeFunction)

private void doRecurseReverse( sAttributeFunction a_func ) {
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doLoopReverse( a_func );
			anElement.doRecurseReverse( a_func );
		}//end if-else
	}//end forloop
}//end doRecurseReverse(sAttributeFunction)

private void doRecurseOutwards( sAttributeFunction a_func ) {
	for ( int t = 0, num = getNMembers(); t < num; t++ ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doRecurseOutwards( a_func );
			anElement.doLoop( a_func );
		}//end if-else
	}//end forloop
}//end doRecurseOutwards(sAttributeFunction)

private void doRecurseReverseOutwards( sAttributeFunction a_func ) {
	for ( int t = getNMembers() - 1; t >= 0; t-- ) {
		if ( a_func.isDone() )
			break;
		else {
			sElement anElement = getMember( t );
			anElement.doRecurseReverseOutwards( a_func );
			anElement.doLoopReverse( a_func );
		}//end if-else
	}//end forloop
}//end doRecurseReverseOutwards(sAttributeFunction)

public void recurse( sAttributeFunction a_func ) {
	a_func.start();
	doRecurse( a_func );
	a_func.stop();
}//end recurse(sAttributeFunction)

public void recurseReverse( sAttributeFunction a_func ) {
	a_func.start();
	doRecurseReverse( a_func );
	a_func.stop();
}//end recurseReverse(sAttributeFunction)

public void recurseOutwards( sAttributeFunction a_func ) {
	a_func.start();
	doRecurseOutwards( a_func );
	a_func.stop();
}//end recurseOutwards(sAttributeFunction)

public void recurseReverseOutwards( sAttributeFunction a_func ) {
	a_func.start();
	doRecurseReverseOutwards( a_func );
	a_func.stop();
}//end recurseReverseOutwards(sAttributeFunction)

public void fallBack(sAttributeFunction a_func) {
	a_func.start();
	sElement anElement = this;
	while ( anElement != null ) {
		if ( a_func.isDone() )
			break;
		else {
			anElement.doLoop( a_func );
			anElement = anElement.getPostFallback();
		}//end if-else
	}//end while
	a_func.stop();
}//end fallBack(sAttributeFunction)

public void climb( sAttributeFunction a_func ) {
	a_func.start();
	sElement anElement = this;
	while ( (anElement = anElement.getParent()) != null ) {
		if ( a_func.isDone() )
			break;
		else {
			anElement.doLoop( a_func );
		}//end if-else
	}//end while
	a_func.stop();
}//end climb(sAttributeFunction)

/**
 * write runs all write stages 0..7 for this element through the context
 */
public void write(sWritableContext context) {
	// The previous origin is restored afterwards so nested writes keep the outer element's origin.
	sElement old = context.getOrigin();
	context.setOrigin(this);
	Void customData = signalPreWrite( context );
	context.dispatchWrite( this, 0, customData );
	context.dispatchWrite( this, 1, customData );
	context.dispatchWrite( this, 2, customData );
	context.dispatchWrite( this, 3, customData );
	context.dispatchWrite( this, 4, customData );
	context.dispatchWrite( this, 5, customData );
	context.dispatchWrite( this, 6, customData );
	context.dispatchWrite( this, 7, customData );
	signalPostWrite( customData );
	context.setOrigin(old);
}//end write

/**
 * doWrite writes one stage: opening tag, attributes, children or closing tag
 */
public void doWrite(sWritableContext context, int section, Void customData) {
	final int indentation = context.getIndent();
	BufferedWriter stream = context.stream();
	try {
		// Stages 2, 3 and 7 write nothing here.
		switch (section) {
			case 0: { stream.newLine(); break; } //section0
			case 1: {
					String line = m_type.getName();
					if (line == null) line = "element";
					line = "<" + line;
					sElement fb = getPostFallback();
					// An isa attribute is written only when the post fallback has a different
					// non-null type.
					if ((fb != null) && (m_type != fb.m_type)&&(fb.m_type != null)) {
						line += " isa=\"" + fb.m_type.getName()+"\"";
					}//end if
					line += ">";
					for (int t = 0; t < indentation; t++) {
						line = "\t" + line;
					}//end forloop
					stream.write(line, 0, line.length());
					stream.newLine();
					break;
				} //section1
			case 4: {
					context.indent();
					loop( new sAttributeWriter( context ) );
					context.unindent();
					break;
				} //section4
			case 5: {
					context.indent();
					loop( new sElementWriter( context ) );
					context.unindent();
					break;
				} //section5
			case 6: {
					String line2 = m_type.getName();
					if (line2 == null) line2 = "element";
					line2 = "</" + line2 + ">";
					for (int t = 0; t < indentation; t++)
						line2 = "\t" + line2;
					stream.write(line2, 0, line2.length());
					stream.newLine();
					break;
				} //section6
			default: break;
		}//end switch
	} catch (IOException ie) {
		throw new UncheckedIOException(ie);
	}//end catch
}//end doWrite

public void setElementData(String an_elementData) {
	m_elementData = an_elementData;
}//end setElementData

public String getElementData() {
	return m_elementData;
}//end getElementData

public boolean hasElementData() {
	return ( m_elementData != null );
}//end hasElementData	
}//end sElement
