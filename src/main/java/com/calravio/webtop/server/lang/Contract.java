package com.calravio.webtop.server.lang;

/**
 * <b>Contract</b> defines a small Design-by-Contract framework.
 * <p>
 * A design-by-contract framework facilitates a means to specifying and
 * self-verifying precondition, postconditions and invariants within a software
 * program.
 * <p>
 * The interface follows a topology in which all verification functions are
 * globally declared for the series of conditions namely require, ensure,
 * check. A set of static declarations are provided so that a user can specify
 * contractual information more freely. The mode-dependent checks can be
 * switched off with <code>setVerificationMode(Contract.OFF)</code>, while the
 * <code>always...</code> variants are verified regardless of the mode. When a
 * verification failure is produced, the stack trace of the violation shows
 * where the verification was generated, similar to an assert.
 * 
 */
public class Contract
{
	/**
	 * the on flag is an identifier that an action is to be taken within the framework
	 */
	public static final int ON = 1;  
	
	/**
	 * the off flag is an identifier that no action is to be performed within the
	 * framework.
	 */
	public static final int OFF = 0;
	
	/**
	 * Used when verification is off: the mode-dependent checks do nothing and satisfies always
	 * reports true.
	 */
	private static final class VerificationOffState implements VerificationState
	{
		public void require(final boolean iPrecondition, final String iMessage)
		{
		}

		public void ensure(final boolean iPostcondition, final String iMessage)
		{
		}

		public void check(final boolean iCondition, final String iMessage)
		{
		}

		public void require(final String iPrecondition)
		{
		}

		public void ensure(final String iPostcondition)
		{
		}

		public void check(String iCondition)
		{
		}

		public void check(final Condition iCondition, final String iMessage)
		{
		}

		public void check(ClassInvariant iInvariant)
		{
		}

		public boolean satisfies(ClassInvariant iInvariant)
		{
			return true;
		}
	}

	/**
	 * Used when verification is on: each check forwards to its always... counterpart.
	 */
	private static final class VerificationOnState implements VerificationState
	{
		
		public void require(final boolean iPrecondition, final String iMessage)
		{
			alwaysRequire(iPrecondition, iMessage);
		}

		public void ensure(final boolean iPostcondition, final String iMessage)
		{
			alwaysEnsure(iPostcondition, iMessage);
		}

		public void check(final boolean iCondition, final String iMessage)
		{
			alwaysCheck(iCondition, iMessage);
		}

		public void require(final String iPrecondition)
		{
			// With the message form, a null message means the condition holds, and any non-null
			// message is reported as a violation.
			alwaysRequire(iPrecondition == null, iPrecondition);
		}

		public void ensure(final String iPostcondition)
		{
			alwaysEnsure(iPostcondition == null, iPostcondition);
		}

		public void check(String iCondition)
		{
			alwaysCheck(iCondition == null, iCondition);
		}

		public void check(final Condition iCondition, final String iMessage)
		{
			alwaysCheck(iCondition, iMessage);
		}

		public void check(ClassInvariant iInvariant)
		{
			alwaysCheck(iInvariant);
		}

		public boolean satisfies(ClassInvariant iInvariant)
		{
			return alwaysSatisfies(iInvariant);
		}
	}

	/**
	 * One state shared by the whole JVM; switching it affects every caller on all threads.
	 */
	private static VerificationState verificationState = new VerificationOnState();
	/**
	 * Any value other than OFF counts as on, so an unrecognised mode still throws.
	 */
	private static int exceptionMode = ON;

	/**
	 * A single-class contract implementation. The functionality of the
	 * <b>Contract</b> class is designed to be definition that is created at
	 * the same site where it is used, typically an interface. So it cannot be
	 * instantiated nor extended. Therefore its constructor is private.
	 * 
	 */
	private Contract()
	{
	}

	/**
	 * Sets Contractual verification mode to a new state. All subordinate
	 * conditions of the specific mode will be allowed to be active. By default,
	 * verification is 'on'. If the mode is set to "off", all predicates for all
	 * definitions will not perform any activity. If the mode is set to "on",
	 * every condition will be verified at the point in the code it is placed.
	 * Any other value leaves the mode unchanged.
	 * <p>
	 * The <b>Contract</b> class is class consumed and has no instantiation
	 * implementation.
	 * 
	 * @param    iMode
	 *           the verification mode
	 *         
	 */
	public static final void setVerificationMode(int iMode)
	{
		// Only ON and OFF change the state; any other value falls to default and leaves it as it
		// is.
		switch (iMode)
		{
			default :
				break;

			case OFF :
				verificationState = new VerificationOffState();
				break;

			case ON :
				verificationState = new VerificationOnState();
				break;
		}
	}

	/**
	 * Determine if the current global verification state is already 'on'. Please
	 * keep in mind that true or false means the Contractual state (is the mode
	 * state on or off).
	 * 
	 * @return    true if the verification mode was on
	 */
	public static final boolean isVerificationModeOn()
	{
		return verificationState instanceof VerificationOnState;
	}

	/**
	 * Shorthand for the above method.
	 * @return    true if the verification mode is on
	 * 
	 * @see    #isVerificationModeOn()
	 */
	public static final boolean isOn()
	{
		return isVerificationModeOn();
	}

	/**
	 * Shorthand for the opposite of the above method.
	 * @return    true if the verification mode is not on
	 * 
	 * @see    #isVerificationModeOn()
	 */
	public static final boolean isOff()
	{
		return !isVerificationModeOn();
	}

	/**
	 * Sets the contract violation exception-mode flag. When Exception-mode is
	 * enabled a violation to any contractual condition results in a
	 * corresponding <code>Violation</code> instance being raised. When
	 * Exception-mode is disabled, a contract violation leads to a legible
	 * backtrace being printed to the error console and a forced exit of the
	 * current application.
	 * 
	 * <p>
	 * Example : <br>
	 * <code>
	 *        Contract.setExceptionMode( Contract.ON );
	 * </code>
	 * 
	 * @param    iMode
	 *           Contract.ON or Contract.OFF
	 *         
	 */
	public static final void setExceptionMode(int iMode)
	{
		// The value is stored unchecked; see isExceptionModeOn for how other values are read.
		exceptionMode = iMode;
	}

	/**
	 * Determines whether or not contract violations quietly raise exceptions.
	 * <p>
	 * Example : <br>
	 * <code>
	 * if ( Contract.isExceptionModeOn() )
	 * {
	 *     try
	 *     {
	 *             Contract.alwaysRequire( true, \"the message\" );
	 *     }
	 *     catch( Contract.Violation e )
	 *     {
	 *             // do some handler code...
	 *     }
	 * }
	 * </code>
	 * @return    true if exception mode is on
	 */
	public static final boolean isExceptionModeOn()
	{
		return exceptionMode != OFF;
	}

	/**
	 * <code>alwaysRequire( boolean, String )</code> ensures that an entry
	 * precondition remains true on entry into a routine. A routine may be a
	 * function or method body, or a construct that aggregates multiple
	 * statements into a single functional-unit. When the precondition fails, a
	 * corresponding violation instance is thrown, or, with exception mode off,
	 * its stack trace is printed and the application exits.
	 * <p>
	 * Note : this function is always available, regardless of the global
	 * Verify-state.
	 * <p />
	 * Example : <br />
	 * <code><pre>
	 *         public void manipulateEmployee( Employee employee )
	 *         {
	 *             // CONTRACT
	 *             Contract.alwaysRequire
	 *             ( 
	 *                     employee != null,
	 *                     &quot;The employee was null&quot; );
	 *             // END CONTRACT
	 *         }
	 * </pre></code>
	 * @param    a_precondition
	 *           the assertions predication
	 * @param    a_message
	 *           the failure message
	 * 
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isExceptionModeOn()
	 */
	public static void alwaysRequire(boolean a_precondition,
			String a_message)
	{
		if (!a_precondition)
		{
			final PreconditionViolation violation = new PreconditionViolation(a_message);
			// With exception mode on, the violation is thrown to the caller; otherwise panic
			// prints it and ends the JVM.
			if (isExceptionModeOn())
			{
				throw violation;
			}
			panic(violation);
		}
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           precondition test
	 * @param    iPrecondition
	 *           the actual precondition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 */
	public static void alwaysRequireWhen(boolean iWhen,
			boolean iPrecondition, String iMessage)
	{
		if (iWhen)
		{
			alwaysRequire(iPrecondition, iMessage);
		}
	}

	/**
	 * <code>alwaysEnsure( boolean, String )</code> ensures that an exit
	 * postcondition is satisfied on exit from a routine. A routine may be a
	 * function or method body, or a construct that aggregates multiple
	 * statements into a single functional-unit. When the postcondition fails, a
	 * corresponding violation instance is thrown, or, with exception mode off,
	 * its stack trace is printed and the application exits.
	 * <p />
	 * Note : this function is always available, regardless of the global
	 * Verify-state.
	 * <p />
	 * Example : <br />
	 * <code><pre>
	 *          public void manipulateEmployee( Employee employee )
	 *         	{
	 *         	    // CONTRACT
	 *         	    Contract.alwaysEnsure
	 *         		(
	 *         			employee != null,
	 *         			&quot;The employee was null&quot; );
	 *         	    // END CONTRACT
	 *         	}
	 * </pre></code>
	 * @param    a_postcondition
	 *           the assertions predication
	 * @param    a_message
	 *           the failure message
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isExceptionModeOn()
	 */
	public static void alwaysEnsure(boolean a_postcondition,
			String a_message)
	{
		if (!a_postcondition)
		{
			final PostconditionViolation violation = new PostconditionViolation(a_message);
			if (isExceptionModeOn())
			{
				throw violation;
			}
			panic(violation);
		}
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           postcondition test
	 * @param    iPostcondition
	 *           the actual postcondition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #alwaysEnsure(boolean,String)
	 */
	public static void alwaysEnsureWhen(boolean iWhen,
			boolean iPostcondition, String iMessage)
	{
		if (iWhen)
		{
			alwaysEnsure(iPostcondition, iMessage);
		}
	}

	/**
	 * <code>alwaysCheck( boolean, String )</code> is used to evaluate a
	 * condition that must be verified for correctness at a particular location
	 * in the called-routine. When the condition fails, a corresponding
	 * violation instance is thrown.
	 * <p>
	 * Note : this function is always available, regardless of the global
	 * Verify-state.
	 * <p />
	 * Example : <br />
	 * <code><pre>
	 * 			public void checkEmployee( final int aAge )
	 * 			{
	 *             // CONTRACT
	 * 			  Contract.alwaysCheck
	 * 			  (		
	 * 					aAge >= 0 && aAge < 200,
	 * 					&quot;the age of the employee was not set from 0 - 200&quot; );
	 * 			  // END CONTRACT
	 * 
	 * 			}
	 * </pre></code>
	 * @param    a_condition
	 *           the assertions predication
	 * @param    a_message
	 *           the failure message
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isExceptionModeOn()
	 */
	public static void alwaysCheck(boolean a_condition,
			String a_message)
	{
		if (!a_condition)
		{
			final ConditionViolation violation = new ConditionViolation(a_message);
			if (isExceptionModeOn())
			{
				throw violation;
			}
			panic(violation);
		}
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           condition test
	 * @param    iCondition
	 *           the actual condition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #alwaysCheck(boolean,String)
	 */
	public static void alwaysCheckWhen(final boolean iWhen,
			boolean iCondition, String iMessage)
	{
		if (iWhen)
		{
			alwaysCheck(iCondition, iMessage);
		}
	}

	/**
	 * Define various conditions that must be validated like an assertion when a
	 * Condition class is used. No error message is associated with Condition
	 * objects. The return from the condition method call, describes whether or
	 * not the condition was satisfied. When the condition is not true, a
	 * corresponding Violation is raised. Here's an example illustrating the use
	 * of this feature:
	 * 
	 * <pre><code>
	 * public void manipulateCalendar( final int aYear )
	 * {
	 * 		// CONTRACT
	 * 		Contract.alwaysCheck
	 * 		(
	 * 			new Condition()
	 * 			{
	 * 				public boolean evaluate()
	 * 				{
	 *              	return ( aYear > 2000 );
	 *              }
	 *          },
	 *          &quot;the year was not after 2000&quot;
	 *        );
	 *         
	 * 		// END CONTRACT
	 * 
	 * 		... } // manipulateCalendar()
	 * 	 * </code></pre> <code>alwaysCheck( Condition, String )</code> is used to
	 * evaluate a condition that must be verified for correctness at a
	 * particular location in the called-routine. When the condition fails, a
	 * corresponding Violation instance is thrown.
	 * <p />
	 * Note : this function is always available, regardless of the global
	 * Verify-state.
	 * @param    a_condition
	 *           the assertions within the context of the inline checks
	 * @param    a_message
	 *           the failure message
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isExceptionModeOn()
	 */
	public static void alwaysCheck(Condition a_condition,
			final String a_message)
	{
		// A null condition fails here with a NullPointerException, not with a Violation.
		if (!a_condition.evaluate())
		{
			// The condition's subclass chooses the violation type, such as precondition or
			// postcondition.
			final Violation violation = a_condition.createViolation(a_message);
			if (isExceptionModeOn())
			{
				throw violation;
			}
			panic(violation);
		}
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           condition test
	 * @param    iCondition
	 *           the actual condition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #alwaysCheck(Condition,String)
	 */
	public static void alwaysCheckWhen(boolean iWhen,
			Condition iCondition, String iMessage)
	{
		if (iWhen)
		{
			alwaysCheck(iCondition, iMessage);
		}
	}

	/**
	 * Will enforce a definition over a class invariant. The invariant forces a
	 * valid series of constraints over the class whether or not verification is
	 * turned-on. The point should be illustrated that enforcement of the
	 * constrains within the class is continual (the constraints are applied
	 * before and after any modifications to the internal-state of the object
	 * instance). Here's an example illustrating the use of this feature:
	 * 
	 * <pre><code>
	 * // CONTRACT
	 * 
	 * 	Contract.alwaysCheck(
	 *    new ClassInvariant()
	 * 	  {
	 * 		public boolean classInvariant()
	 * 	 	{
	 * 			return ( store != null && vector != null );
	 * 		}
	 * 	  }
	 *  );
	 *         
	 * 	// END CONTRACT
	 * </code></pre>
	 * 
	 * <p>
	 * Note : this function is always available, regardless of the global
	 * Verify-state.
	 * @param    a_invariant
	 *           the condition
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #isExceptionModeOn()
	 */
	public static void alwaysCheck(ClassInvariant a_invariant)
	{
		if (!alwaysSatisfies(a_invariant))
		{
			// getDescription also resets the description, so a description set once is reported by
			// only one violation.
			final ClassInvariantViolation violation = new ClassInvariantViolation(a_invariant.getDescription());
			if (isExceptionModeOn())
			{
				throw violation;
			}
			panic(violation);
		}
	}

	/**
	 * This service returns true if the given <code>classInvariant</code>
	 * evaluates true. This is useful when using the Exception-mode on, to
	 * determine (before calling an operation) whether the given class's
	 * invariant is satisfied.
	 * <p>
	 * Note : this function is always available, regardless of the global
	 * Verify-state.
	 * @param    a_invariant
	 *           a classes internal invariant field
	 * @return   a value indicating whether the invariant is satisfied
	 * 
	 */
	public static boolean alwaysSatisfies(ClassInvariant a_invariant)
	{
		return a_invariant.classInvariant();
	}

	/**
	 * <code>require( boolean, String )</code> ensures that an entry
	 * precondition remains true on entry into a routine. A routine may be a
	 * function or method body, or a construct that aggregates multiple
	 * statements into a single functional-unit. When the precondition fails, a
	 * corresponding violation instance is thrown.
	 * <p>
	 * Note : this function does nothing when the global verification mode is
	 * 'off'.
	 * @param    a_preconditionExpression
	 *           the assertions predication
	 * @param    a_message
	 *           the failure message
	 * 
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    Contract#isVerificationModeOn()
	 * @see    Contract#isExceptionModeOn()
	 */
	private static final void require(
			boolean a_preconditionExpression,
			String a_message)
	{
		verificationState.require(a_preconditionExpression, a_message);
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           precondition test
	 * @param    iPrecondition
	 *           the actual precondition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #require(boolean,String)
	 */
	public static final void requireWhen(boolean iWhen,
			boolean iPrecondition, String iMessage)
	{
		if (iWhen)
		{
			require(iPrecondition, iMessage);
		}
	}

	/**
	 * <code>ensure( boolean, String )</code> ensures that an exit
	 * postcondition is satisfied on exit from a routine. A routine may be a
	 * function or method body, or a construct that aggregates multiple
	 * statements into a single functional-unit. When the postcondition fails, a
	 * corresponding violation instance is thrown.
	 * <p>
	 * Note : this function does nothing when the global verification mode is
	 * 'off'.
	 * 
	 * @param    a_postconditionExpression
	 *           the assertion predication
	 * @param    a_message
	 *           the failure message
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isVerificationModeOn()
	 * @see    #isExceptionModeOn()
	 */
	private static final void ensure(
			boolean a_postconditionExpression, String a_message)
	{
		verificationState.ensure(a_postconditionExpression, a_message);
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           postcondition test
	 * @param    iPostcondition
	 *           the actual postcondition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #ensure(boolean,String)
	 */
	public static final void ensureWhen(boolean iWhen,
			boolean iPostcondition, String iMessage)
	{
		if (iWhen)
		{
			ensure(iPostcondition, iMessage);
		}
	}

	/**
	 * <code>check( boolean, String )</code> is used to evaluate a condition
	 * that must be verified for correctness at a particular location in the
	 * called-routine. When the condition fails, a corresponding violation
	 * instance is thrown.
	 * Note : this function does nothing when the global verification mode is
	 * 'off'.
	 * @param    a_conditionExpression
	 *           the assertion predication
	 * @param    a_message
	 *           the failure message
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isVerificationModeOn()
	 * @see    #isExceptionModeOn()
	 */
	private static final void check(boolean a_conditionExpression,
			final String a_message)
	{
		verificationState.check(a_conditionExpression, a_message);
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           condition test
	 * @param    iCondition
	 *           the actual condition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #check(boolean,String)
	 */
	public static final void checkWhen(boolean iWhen,
			boolean iCondition, String iMessage)
	{
		if (iWhen)
		{
			check(iCondition, iMessage);
		}
	}

	/**
	 * (Implicit precondition) <code>require( String )</code> reports a
	 * precondition violation with the given message. A <code>null</code>
	 * message means that the precondition holds and nothing is reported.
	 * <p>
	 * Note : this function does nothing when the global verification mode is
	 * 'off'.
	 * 
	 * @param    a_expression
	 *           the failure message, or null if the precondition holds
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isVerificationModeOn()
	 * @see    #isExceptionModeOn()
	 */
	public static final void require(String a_expression)
	{
		verificationState.require(a_expression);
	}

	/**
	 * (Implicit postcondition) <code>ensure( String )</code> reports a
	 * postcondition violation with the given message. A <code>null</code>
	 * message means that the postcondition holds and nothing is reported.
	 * <p>
	 * Note : this function does nothing when the global verification mode is
	 * 'off'.
	 * 
	 * @param    a_expression
	 *           the failure message, or null if the postcondition holds
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isVerificationModeOn()
	 * @see    #isExceptionModeOn()
	 */
	public static final void ensure(String a_expression)
	{
		verificationState.ensure(a_expression);
	}

	/**
	 * (Implicit check) <code>check( String )</code> reports a condition
	 * violation with the given message. A <code>null</code> message means that
	 * the condition holds and nothing is reported.
	 * <p>
	 * Note : this function does nothing when the global verification mode is
	 * 'off'.
	 * 
	 * @param    a_expression
	 *           the failure message, or null if the condition holds
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isVerificationModeOn()
	 * @see    #isExceptionModeOn()
	 */
	public static final void check(String a_expression)
	{
		verificationState.check(a_expression);
	}

	/**
	 * (Unreachable clause check) The Unreachable-check can also be used like a
	 * branch confirmation for if-then-else and case statements. A
	 * Contract-verification error will occur if the unreachable predicate is
	 * reached. This would indicate a problem where an invalid branch placement
	 * or jump to that location was made. In the absence of a message a generic
	 * one is provided.
     * @param    a_description
	 *           the failure message, or null for the generic one
	 */
	public static final void unreachable(final String a_description)
	{
		// This goes through the mode-dependent check, so an unreachable point is not reported when
		// verification is off.
		check
		(
			a_description == null ? "reached an unreachable statement"
								  : a_description
		);
	}

	/**
	 * Define various conditions that must be validated like an assertion when a
	 * Condition class is used. No error message is associated with Condition
	 * objects. The return from the condition method call, describes whether or
	 * not the condition was satisfied. When the condition is not true, a
	 * corresponding Violation is raised. Here's an example illustrating the use
	 * of this feature:
	 * 
	 * <pre><code>
	 * public void manipulateCalendar( final int aYear )
	 * {
	 * 		// CONTRACT
	 * 		Contract.check
	 * 		(
	 * 			new Condition()
	 * 			{
	 * 				public boolean evaluate()
	 * 				{
	 *              	return ( aYear > 2000 );
	 *              }
	 *          },
	 *          &quot;the year was not after 2000&quot;
	 *        );
	 *         
	 * 		// END CONTRACT
	 * 
	 * 		... } // manipulateCalendar()
	 * 	 * </code></pre> <code>check( Condition, String )</code> is used to
	 * evaluate a condition that must be verified for correctness at a
	 * particular location in the called-routine. When the condition fails, a
	 * corresponding violation instance is thrown.
	 * <p>
	 * Note : this function does nothing when the global verification mode is
	 * 'off'.
	 * @param    a_condition
	 *           the assertions within the context of the inline checks
     * @param    a_message
     *           the assertion message
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysSatisfies(ClassInvariant)
	 * @see    #isVerificationModeOn()
	 * @see    #isExceptionModeOn()
	 */
	public static final void check(Condition a_condition,
			String a_message)
	{
		verificationState.check(a_condition, a_message);
	}

	/**
	 * Evaluates and enforces conditions based on context (WHEN an expression is
	 * true, THEN a condition must be verified. See above)
	 * @param    iWhen
	 *           the predication that represents a test for when to give into a
	 *           condition test
	 * @param    iCondition
	 *           the actual condition clause
	 * @param    iMessage
	 *           the failure message
	 * 
	 * @see    #check(Condition,String)
	 */
	public static final void checkWhen(boolean iWhen,
			Condition iCondition, String iMessage)
	{
		if (iWhen)
		{
			check(iCondition, iMessage);
		}
	}

	/**
	 * Define various condition over a class invariant. An invariant instance is
	 * a class that is responsible for a uniform <code>classInvariant()</code>
	 * function over the ongoing state of an object's existence in memory. This
	 * check is only performed when verification is turned-on (which it is by
	 * default). The point should be illustrated that enforcement of the
	 * constrains within the class is continual (the constraints are applied
	 * before and after any modifications to the internal-state of the object
	 * instance). Here's an example illustrating the use of this feature:
	 * <p>
	 * 
	 * <pre><code>
	 * // CONTRACT
	 * 
	 * 	Contract.check(
	 *    new ClassInvariant()
	 * 	  {
	 * 		public boolean classInvariant()
	 * 	 	{
	 * 			return ( store != null && vector != null );
	 * 		}
	 * 	  }
	 *  );
	 *        
	 * 	 // END CONTRACT
	 * 
	 * </code></pre>
	 * 
	 * <p>
	 * Note : this function does nothing when the global verification mode is
	 * 'off'. Use alwaysCheck for an unconditional check.
	 * @param    iInvariant
	 *           the invariant representative of the class's underlying
	 *           properties
	 * 
	 * @see    #alwaysRequire(boolean,String)
	 * @see    #alwaysEnsure(boolean,String)
	 * @see    #alwaysCheck(boolean,String)
	 * @see    #isExceptionModeOn()
	 * @see    #isVerificationModeOn()
	 */
	public static final void check(ClassInvariant iInvariant)
	{
		verificationState.check(iInvariant);
	}

	/**
	 * Returns true if the given <code>classInvariant</code> evaluates true.
	 * This is useful when using the Exception-mode on, to determine (before
	 * calling an operation) whether the given class's invariant is satisfied.
	 * <p>
	 * Note : this function always returns true when the global verification
	 * mode is 'off'.
	 * @return   a value indicating whether the invariant is satisfied
	 * 
	 * @see    #isExceptionModeOn()
	 * @see    #isVerificationModeOn()
	 */
	public static boolean satisfies(Contract.ClassInvariant iInvariant)
	{
		return verificationState.satisfies(iInvariant);
	}

	/**
	 * <code>Contract.Precondition</code> provides state and service for
	 * encoding an instance of a precondition. A precondition is a predicate
	 * that generates a true or false value prior to entry into a routine. A
	 * routine may be a function or method body, or a construct that aggregates
	 * multiple statements into a single functional unit.
	 * <p>
	 * See Also : require()
	 * <p>
	 * @see    Contract#require(String)
	 * @see    Contract.Postcondition
	 */
	public static abstract class Precondition extends Condition
	{
		/**
		 * Package-private and final, so subclasses cannot change which violation type a
		 * precondition produces.
		 */
		final Violation createViolation(final String description)
		{
			return new PreconditionViolation(description);
		}
	}

	/**
	 * <code>Contract.Postcondition</code> provides state and service for
	 * encoding an instance of a postcondition. A postcondition is a predicate
	 * that generates a true or false value prior to departure from a routine. A
	 * routine may be a function or method body, or a construct that aggregates
	 * multiple statements into a single functional unit.
	 * <p>
	 * See Also : ensure()
	 * <p>
	 * @see    Contract#ensure(String)
	 * @see    Contract.Precondition
	 */
	public static abstract class Postcondition extends Condition
	{
		final Violation createViolation(final String aDescription)
		{
			return new PostconditionViolation(aDescription);
		}
	}

	/**
	 * A condition. Extend the Condition class to support the predicate
	 * <code>evaluate()</code> and implement the method. No error message is
	 * associated with Condition objects. The return from the condition method
	 * call, describes whether or not the condition was satisfied. When the
	 * condition is not true, a corresponding Violation is raised.
	 * <p>
	 * See Also : check()
	 * <p>
	 * @see    Contract#alwaysCheck(Condition,String)
	 * @see    Contract#check(Condition,String)
	 * @see    Contract.ClassInvariant
	 */
	public static abstract class Condition
	{
		public abstract boolean evaluate();

		/**
		 *  Allows the user to make a violation with the message.
		 *
		 *  @param   description
		 *  @return  A Violation with the description passed in.
		 */
		Violation createViolation(String description)
		{
			return new ConditionViolation(description);
		}
	}

	private interface VerificationState
	{
		void require(boolean a_precondition, String a_message);

		void ensure(boolean a_postcondition, String a_message);

		void check(boolean a_condition, String a_message);

		void require(String a_expression);

		void ensure(String a_expression);

		void check(String a_expression);

		void check(Condition a_condition, String a_message);

		void check(ClassInvariant invariant);

		boolean satisfies(ClassInvariant invariant);
	}

	/**
	 * <code>ClassInvariant</code> provides state and services to implement the
	 * predicate <code>classInvariant()</code> used by the Design-by-Contract
	 * framework in supporting class-wide invariants. A class invariant is
	 * responsible for expressing a set of internal-constraints that must prevail
	 * over the state of a class at any point in the class's existence.
	 * <p>
	 * See Also : check()
	 * <p>
	 * @see    Contract#check(ClassInvariant)
	 * @see    Contract.Condition
	 */
	public static class ClassInvariant
	{
		private static final String defaultDescription = "No detailed description is available";
		/**
		 * The description falls back to this default after every read, which is done in
		 * getDescription.
		 */
		private String description = defaultDescription;

		protected ClassInvariant()
		{
		}

		/**
		 * Implementors override this function to declare the invariant clause
		 * of the class (what must be true over the state for all times).
		 * @return    true or false depending on whether or not the invariant
		 * retain their values over all instances of the class.
		 */
		protected boolean classInvariant()
		{
			// The default invariant always holds; subclasses must override this for any check to
			// fail.
			return true;
		}

		/**
		 * The setDescription () service allows a given instance of a
		 * ClassInvariant to provide a solid description of the types of
		 * activities to be caught by the invariant. This is useful in defining
		 * further details about the invariant and providing further information
		 * for debugging when listing a stack trace.
		 * @param    iDescription
		 *           what the invariant is to trap
		 */
		protected final void setDescription(String iDescription)
		{
			// Null or empty descriptions are ignored, so the current description is kept.
			if (iDescription != null && iDescription.length() > 0)
			{
				description = iDescription;
			}
		}

		// Returns the current description and resets it to the default one.
		final String getDescription()
		{
			// Reading the description also resets it to the default.
			final String result = description;
			description = defaultDescription;
			return result;
		}
	}

	/**
	 * <code>Violation</code> produces a abstract description for a violation
	 * instance. The abstract class sits neatly between a normal exception and
	 * an error. The advantage to taking this approach is that the error
	 * classification is closer to a normal exception, but for the purpose of
	 * the contractural framework, the default behavior of the stack
	 * representation is mimicked.
	 * <p>
	 * See Also : check()
	 * <p>
	 * @see    Contract#check(String)
	 * @see    Error
	 * @see    Contract
	 */
	public static abstract class Violation extends Error
	{
		/**
		 * Extending Error lets violations pass through catch blocks for Exception, with no need to
		 * be declared.
		 */
		protected Violation(final String description)
		{
			super(description);
		}
	}

	/**
	 * <code> PreconditionViolation </code> is layed down as a more concise
	 * incarnation of a <code>Condition</code>-style violation (and descendent
	 * of <code>Violation</code>) that is specifically targeted for
	 * precondition clauses. Basically an errors is given a log message that
	 * indicates that the clause failed.
	 * <p>
	 * See Also : require()
	 * <p>
	 * @see    Contract
	 * @see    Violation
	 * @see    ConditionViolation
	 * @see    Contract#require(String)
	 * @see    ClassInvariantViolation
	 */
	private static final class PreconditionViolation
			extends Violation
	{
		PreconditionViolation(final String description)
		{
			super("Precondition was violated: " + description);
		}
	}

	/**
	 * <code> PostconditionViolation </code> is layed down as a more concise
	 * incarnation of a <code>Condition</code>-style violation (and descendent
	 * of <code>Violation</code>) that is specifically targeted for
	 * postcondition clauses. Basically an errors is given a log message that
	 * indicates that the clause failed.
	 * <p>
	 * See Also : ensure()
	 * <p>
	 * @see    Contract
	 * @see    Violation
	 * @see    ConditionViolation
	 * @see    Contract#ensure(String)
	 * @see    ClassInvariantViolation
	 */
	private static final class PostconditionViolation
			extends Violation
	{
		PostconditionViolation(final String description)
		{
			super("Postcondition was violated: " + description);
		}
	}

	/**
	 * <code> ConditionViolation </code> is layed down as violation that
	 * represents the more generic type of condition (and descendent of
	 * <code>Violation</code>), it is used by <code>check() </code> and
	 * <code>alwaysCheck() </code> services. It simply provides a distinct type
	 * for the <code>Contract.Condition</code> type, and also sets the
	 * predefined message to be produced when the Condition fails.
	 * <p>
	 * See Also : check()
	 * <p>
	 * @see    Contract.Condition
	 * @see    Contract
	 * @see    Violation
	 * @see    Contract#alwaysCheck(Condition,String)
	 * @see    ClassInvariantViolation
	 */
	private static final class ConditionViolation
			extends Violation
	{
		ConditionViolation(final String description)
		{
			super("Condition was violated: " + description);
		}
	}

	private static final class ClassInvariantViolation
			extends Violation
	{
		ClassInvariantViolation(final String description)
		{
			super("Class-invariant was violated, " + description);
		}
	}

	/**
	 *  Execute system exit indicating problems.
	 *
	 *  @param   violation the violation to report
	 */
	private static void panic(final Violation violation)
	{
		violation.printStackTrace();
		// Ends the whole JVM with status -1, not just the current thread.
		System.exit(-1);
	}
}
