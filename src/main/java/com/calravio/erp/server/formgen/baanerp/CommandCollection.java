package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Repository for all of the Collections of menu commands on a form.
 * Composite object consisting of collections of menu commands at the top level and
 * the submenu and menu levels
 *
 */
class CommandCollection extends InfoObject
{
	/**
	 * A sorted subset of commands in a command collection.
	 *
	 * A sorted command set will be the result of searching the command collection for those
	 * contain the given 'Bind Type'.
	 *
	 */
	static class SortedSubset {
        /**
         * Uses the private constructor, so this holder has no session definition and goes through
         * the same duplicate check as the main collection.
         */
        private CommandCollection m_collection = new CommandCollection();
        
        /**
         * Search through the given CommandCollection and construct a set in a SortedSet. Where
         * to search is specified in the argument.
         * @param a_collection  CommandCollection to search
         * @param a_bindType    BindType to search by
         * @throws FormParseException
         */
        SortedSubset(CommandCollection a_collection, BindType a_bindType) throws FormParseException{
            // Only the top-level commands of the given collection are examined; nested menu infos
            // are not searched.
            for(Iterator i= a_collection.getCommandInfo().iterator(); i.hasNext();){
                CommandInfo currentCommandInfo  = (CommandInfo)i.next();
                BindType    currentBindType     = currentCommandInfo.getBindType();
                
                // Place current command in a sorted command collection
                // if the commands BindType matches requested BindType as specified in constructor's argument
                if(a_bindType.equals(currentBindType))
                    m_collection.addCommandInfo(currentCommandInfo);
            }
        }
        
        /**
         * Return the sorted list of commands.
         * @return Collection   sorted list of commands
         *                      or an empty collection if no commands meet request.
         */
        final Collection<CommandInfo> getCommands(){
            // Builds a fresh sorted set on every call, so the result can be changed without
            // touching the subset.
            return sortCommands(m_collection);
        }
        
        final int size(){
            // Counts the matching commands, not the sorted copy.
            return m_collection.getCommandInfo().size();
        }
        
        private Collection<CommandInfo> sortCommands(CommandCollection a_collection){
            Collection<CommandInfo> commandCollection  = a_collection.getCommandInfo();
            // A TreeSet treats commands that compare equal as duplicates, so same-keyed commands
            // collapse here.
            Set<CommandInfo> sortedCommands            = new TreeSet<CommandInfo>(new CommandComparator());
         
            for(CommandInfo currentCommandInfo : commandCollection){
                sortedCommands.add(currentCommandInfo);
            }
            return sortedCommands;
        }
    }
	
    /**
     * Custom Comparator for Commands appearing in a menu.
     */
    private static class CommandComparator implements Comparator<CommandInfo> {
        CommandComparator() {
        }
        
        /**
         * Dynamic pairs compare by sequence number, record number and id; static pairs also by
         * button row and column.
         */
        public int compare(CommandInfo a_left, CommandInfo a_right) {
            CommandInfo leftCommandInfo     = a_left;
            CommandInfo rightCommandInfo    = a_right;

            /*
             * Two dimensional array with
             * [number of menu items][2].
             * Each number rep'ing the left
             * and right of a menu item to
             * be compared.
             */
            int[][] comparators = new int[][]{};
            
            // A mixed pair of dynamic and static commands is ordered with the dynamic one first.
            if( leftCommandInfo instanceof DynCommandInfo
             && rightCommandInfo instanceof DynCommandInfo ){
                
                /*
                 * Build two dimensional array with sequence number,
                 * record number and id as the items to examine and compare.
                 */
                comparators = new int[][]{

                    // Sequence Number
                    {leftCommandInfo.getSeqNo(),
                        rightCommandInfo.getSeqNo()},
                        
                    // Record Number
                    {leftCommandInfo.getRecordnumber(),
                        rightCommandInfo.getRecordnumber()},
                    
                    // Id
                    {leftCommandInfo.getId(),
                        rightCommandInfo.getId()}
                };
            }
            else if( leftCommandInfo instanceof StatCommandInfo
                  && rightCommandInfo instanceof StatCommandInfo ){
                
                /*
                 * Build two dimensional array with sequence number,
                 * record number, id, button row and button column
                 * as the items to examine and compare.
                 */
                comparators = new int[][]{

                    // Sequence Number
                    {leftCommandInfo.getSeqNo(),
                        rightCommandInfo.getSeqNo()},
                        
                    // Record Number
                    {leftCommandInfo.getRecordnumber(),
                        rightCommandInfo.getRecordnumber()},
                    
                    // Id
                    {leftCommandInfo.getId(),
                        rightCommandInfo.getId()},
                        
                    // Button Row
                    {((StatCommandInfo)leftCommandInfo).getButtonRow(),
                        ((StatCommandInfo)rightCommandInfo).getButtonRow()},
                        
                    // Button Column
                    {((StatCommandInfo)leftCommandInfo).getButtonColumn(),
                        ((StatCommandInfo)rightCommandInfo).getButtonColumn()}
                };
            }
            else if( leftCommandInfo instanceof DynCommandInfo ){
                return -1;
            }
            else if( rightCommandInfo instanceof DynCommandInfo ){
                return 1;
            }
                
            int result = 0;

            /*
             * Compare
             */
            for(int i=0; i< comparators.length; i++){
                // Subtraction can overflow for values far apart in sign; e.g. 5 - 3 gives 2 and
                // sorts the left one later.
                result = comparators[i][0] - comparators[i][1];

                if(result != 0){
                    return result;
                }
            }
            
            // Zero here means every key matched and a TreeSet will reject the second command.
            return result;
        }
    }

    /** Commands collection, a collection of command infos */
	private Set<CommandInfo> m_commandCollection =
        new TreeSet<CommandInfo>(new CommandComparator());

	/**
	 * Private constructor, used for sorted subsets.
	 */
	private CommandCollection(){}

	/**
	 * Creates a command collection for the given session definition.
	 */
    CommandCollection(SessionDefinition a_sessDef) {
		// Needed before initialize, since newCommandInfo asks the session definition to create
		// each command.
		setSessDefReference(a_sessDef);
	}

	/** Parse the Form Menu Fields Repeating Group and read Menu Field info or menu collection items */
    void initialize(Node a_commandsNode) throws FormParseException
    {
        readAllCommandInfo( a_commandsNode );
    }

	/**
	 * Build the Command Array with command information.
	 * @param a_formCommandsNode The Form Fields Repeating Group
	 */
	private void readAllCommandInfo(Node a_formCommandsNode) throws FormParseException
    {
        if( a_formCommandsNode == null )
        {
            // A form without a commands node yields an empty collection.
            return;
        }

		// Searches all descendant FIELDS elements, not only direct children.
		NodeList nodeList = ((Element) a_formCommandsNode).getElementsByTagName( "FIELDS" );
		int length = nodeList.getLength();

		for( int i = 0; i < length; i++ )
		{
			// Null means the session definition built no command for this node, and it is skipped.
			CommandInfo commandInfo = newCommandInfo( nodeList.item( i ) );
			
			// Only if commandInfo instance is valid should it be added to commandCollection
			if ( commandInfo != null )
				addCommandInfo( commandInfo );
		}
	}

    /**
     * Create and return static or dynamic instances of CommandInfo.
     */
    final CommandInfo newCommandInfo(Node a_node) {
        // The session definition chooses the concrete static or dynamic subclass.
        CommandInfo     result          = getSessDefReference().createCommandInfo(a_node);

        // The back reference lets the command find its parent and siblings when the tree is built.
        if ( result != null )
            result.setCollection(this);
        
        return result;
    }

    /**
     * Get the command collection object, a collection of command infos.
     * @return command collection object
     */
    Collection<CommandInfo> getCommandInfo() {
        return m_commandCollection;
    }

    /**
     * Add a command info object to the command collection.
     * @param   a_commandInfo object to be added
     * @throws FormParseException
     */
    void addCommandInfo(CommandInfo a_commandInfo) throws FormParseException {
        
        // Duplicates by call object are skipped silently rather than reported.
        if (!inCollection(a_commandInfo)) {
            // add returns false when the comparator finds an equal command already present, which
            // is reported as a parse error.
            if ( !m_commandCollection.add(a_commandInfo) )
                throw new FormParseException("Failed to add command to CommandCollection");
        }
    }
    
    /**
     * Check to see if the command is already in the collection.
     * The check is limited to certain types of commands.
     * @param   a_commandInfo to check for
     * @return  true if command in collection, false otherwise
     */
    private boolean inCollection(CommandInfo a_commandInfo) {
        /*
         * Restrict checking by the following criterion:
         * The bindtype must be 'form'.
         * ActivationType MENU and SUBMENU commands are exempted.
         * The callObject must not be empty.
         */
        if (!BindType.FORM.equals(a_commandInfo.getBindType()) ||
            ActivationType.MENU.equals(a_commandInfo.getActivationType()) ||
            ActivationType.SUBMENU.equals(a_commandInfo.getActivationType()))
            return false;

        // Call objects of stored commands are compared with equals against the non-empty call
        // object, so a stored null call object simply does not match.
        String callObject = a_commandInfo.getCallObject();
        
        // An empty call object never counts as a duplicate.
        if (StringUtil.notEmpty(callObject))
            for (CommandInfo commandInfo : m_commandCollection) {
                if (callObject.equals(commandInfo.getCallObject())) {
                return true;
                }
            }
        return false;
    }
}
