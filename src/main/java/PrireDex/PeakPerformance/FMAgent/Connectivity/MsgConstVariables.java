/*
 * Holds the service and method id strings used in agent messages. They are compile-time constants,
 * so classes that read them copy the values at compile time and must be recompiled after any
 * change.
 */
package PrireDex.PeakPerformance.FMAgent.Connectivity;

public class MsgConstVariables
{
    /**
     * supervisor service's id
     */
    public static final String SERVICE_ID_SUPERVISOR          = "@SUPERVISOR";             // service.id
    public static final String SERVICE_ID_MONITOR             = "@MONITOR";                // supervisor's service

    public static final String METHOD_ID_SEND_STATUS          = "SEND_STATUS";         // pp agent send status to supervisor
    public static final String METHOD_ID_FORCESYSTEMDOWN      = "FORCESYSTEMDOWN";
    public static final String METHOD_ID_SYSTEMDOWN           = "SYSTEMDOWN";
    public static final String METHOD_ID_ALIVE                = "ALIVE";
    public static final String METHOD_ID_ALARM                = "ALARM";
    public static final String METHOD_ID_REQUEST_PERFORMANCE  = "REQUEST_PERFORMANCE";
    public static final String METHOD_ID_REPLY_PERFORMANCE    = "REPLY_PERFORMANCE";
    public static final String METHOD_ID_STOP_PERFORMANCE     = "STOP_PERFORMANCE";
    /**
     * Unlike the two service ids above, this one has no leading @.
     */
    public static final String SERVICE_ID_CLIENT_MONITOR      = "EES_PP_MONITOR";
    public static final String METHOD_ID_PP_STATUS            = "PP_STATUS";

}
