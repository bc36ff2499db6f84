/*
 * Holds process-wide logging settings as an eagerly created singleton; level has no setter and is
 * never assigned, so it stays 0.
 */
package cn.evledex.automail.framework.log;

public class LogConfig {
    private static final LogConfig instance = new LogConfig();
    private int level;
    
    private LogConfig(){
        
    }
    
    public static final LogConfig getInstance(){
        return instance;
    }

    public int getLevel() {
        return level;
    }
}
