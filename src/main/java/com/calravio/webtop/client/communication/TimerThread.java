package com.calravio.webtop.client.communication;

import java.util.Date;

/**
 * This class is a thread that does nothing for a given time (the time interval)
 * and then calls the method tick at it's listener. Depending on the run-once
 * flag the tick method is called periodically or just once after the
 * interval.
 *
 */
public class TimerThread extends Thread{
    /** The TimerListener our ticks will be send to. */ 
    private TimerListener m_listener;
    /** The time interval in milliseconds that we are waiting until our tick method is called. */ 
    private long m_interval;
    /** "may continue"-flag. This flag is set to true while the thread is running and is set to false in the terminate method. */ 
    private volatile boolean m_maycontinue = true;
    /** This flag controls whether the thread should run once or continously. */ 
    private boolean m_once = false;
    /** This value contains the time where the timer was started (it's set on each start) in "System.currentTimeMillis()" format. */ 
    private long m_startTime = -1;
    
    /**
     * Constructor with thread name, listener and interval in seconds.
     * This method doesn't start a thread or a timer!
     */
    public TimerThread (String a_threadName, TimerListener a_listener, long a_seconds)
    {
        super(a_threadName);
        m_listener = a_listener;
        // The interval is given in seconds here but in milliseconds everywhere else; for example,
        // 5 becomes 5000 ms.
        m_interval = a_seconds * 1000;
        
        // Make sure that this thread is terminated, if the virtual machine
        // is stopped.
        this.setDaemon(true);
    }
    
    /**
     * Constructor with thread name and listener.
     * This method doesn't start a thread or a timer!
     */
    public TimerThread (String a_threadName, TimerListener a_listener)
    {
        super(a_threadName);
        m_listener = a_listener;
        
        // Make sure that this thread is terminated, if the virtual machine
        // is stopped.
        this.setDaemon(true);
    }
    
   /**
    * Starts the timer and calls the listener's tick method in the given intervall
    */
    public void start(long a_millisecs){
        m_interval  = a_millisecs;
        start();
    }
    
    /**
     * Changes the current interval and restarts counting.
     */
     public void setInterval(long a_millisecs){
         m_interval  = a_millisecs;
         reset();
     }
    
    /**
     * Restarts counting the current interval.
     */
     public void reset(){
        // Restarts the current wait: triggerTick measures the elapsed time from m_startTime.
        m_startTime = (new Date()).getTime();
     }
    
    
    /**
     * This is the main method of the Timer thread. It does continously wait for
     * the time interval and call notify the listener in a loop or just one time.
     * Depending on the run-once property.
     */
    public void run(){
        // m_once is never set to true in this class, so run always loops until terminate.
        if (m_once) {
            // Do nothing, if we are just running once and the flag is set to false.
            if (m_maycontinue)
                triggerTick();
        } else {
            while (m_maycontinue)
                triggerTick();
        }
    }
    
    private void triggerTick () {
        long now;
        
        // Set the start time and wait till the difference between now and start time
        // is bigger that the given interval.
        m_startTime = (new Date()).getTime();
        now = m_startTime;

        // The clock is checked once a second, so a tick can fire up to about one second after the
        // interval ends. An interval of zero or less ticks on every pass without sleeping.
        while ((now-m_startTime) < m_interval && m_maycontinue) {
            
            try {
                Thread.sleep(1000);// 1 seconds
            }catch (InterruptedException e){}
            
            now = (new Date()).getTime();
        }
        
        // The interval is over, tell the listener.
        try {
            // Rechecked after the wait so no tick is sent after terminate. A terminate between the
            // check and the call leaves m_listener null; the resulting exception is swallowed.
            if (m_maycontinue) 
                m_listener.tick();
        } catch (Exception ex){}
    }
    
    /**
     * Sets the may continue flag to false; the thread tests this flag
     * and terminates.
     */
    public void terminate(){
        m_maycontinue = false;
        // break the reference to the listener to be able for GC
        m_listener = null;
        
        // Interrupting cuts the one-second sleep short so the thread exits promptly.
        interrupt(); // awake the thread
    }
    
    /**
     * This interface must be implemented by Threads that want to know about the end
     * of the counting of the current thread.
     */
    public interface TimerListener {
        /**
         * This method is called by the timer when the time intervall is over.
         */
        public void tick();
    }
    
}
