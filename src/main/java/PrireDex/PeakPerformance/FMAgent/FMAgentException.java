package PrireDex.PeakPerformance.FMAgent;

/**
 * Exception that carries an integer error code next to the message or the wrapped cause.
 */
public class FMAgentException extends Exception
{
    /**
     * Stores the error code as an integer. If no error code is assigned it
     * defaults to 0.
     */
    protected int errorCode = 0;
    private Exception ex = null;

    /**
     * Constructor that accepts an Exception object and error code. This is
     * useful for wrapping a standard Java exception in a
     * FMAgentException so it can be managed through this class.<p>
     * 
     * @param e
     *            The original exception.
     * @param p_errorCode
     *            The error code for the exception.
     */
    public FMAgentException(Exception e, int p_errorCode)
    {
        super(e);
        // Keeps the wrapped exception so getException can return it. It is also passed to super as
        // the cause.
        ex = e ;
        this.errorCode = p_errorCode;
    }

    /**
     * Constructor that accepts a message string and an error code. This method
     * is useful for wrapping exceptions when there wasn't an original Java
     * Exception.<p>
     * 
     * @param p_message
     *            The detail message associated with the exception.
     * @param p_errorCode
     *            The error code for the exception.
     */
    public FMAgentException(String p_message, int p_errorCode)
    {
        super(p_message);
        this.errorCode = p_errorCode;
    }

    /**
     * Returns the error code. This method is used for specific error handling in
     * application code.
     * 
     * @return The error code as an integer.
     */
    public int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * Returns the exception given to the wrapping constructor. Returns null when the message
     * constructor was used.
     */
    public Exception getException()
    {
    	return ex ;
    }
}
