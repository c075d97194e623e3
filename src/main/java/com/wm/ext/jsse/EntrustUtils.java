package com.wm.ext.jsse;

import com.entrust.toolkit.security.fips.SecurityEngine;
import com.entrust.toolkit.security.provider.Initializer;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import iaik.utils.Util;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

public class EntrustUtils
{
    public static final String PROP_ENTRUST_FIPS_MODE = "watt.security.fips.mode";
    private static final String ENTRUST = "Entrust";
    private static final String IAIK = "IAIK";
    static boolean runningInFipsMode = false;
    
    public static void setEntrustProperties()
    {
        Config.setProperty("com.entrust.toolkit.chainVerifierV1", "true");
    }

    /**
     * Initializes the Entrust security engine in FIPS mode if the FIPS mode
     * system property is set, then installs the security providers.
     */
    public static void initFIPSMode() throws SecurityException
    {
        if (Boolean.getBoolean(PROP_ENTRUST_FIPS_MODE))
        {
            try
            {
                // Initialize the SecurityEngine in FIPS mode.
                SecurityEngine.initialize(true);
                // log a warning that FIPS mode is now active
                JournalLogger.logWarning(40, 25);
                setRunningInFipsMode(true);
            }
            catch (SecurityException se)
            {
                JournalLogger.logCritical(42, 25, se.getMessage());
                throw se;
            }
        }
        else
        {
            JournalLogger.logInfo(41, 25);
        }
        Initializer.getInstance().setProviders(4);
        Util.setEncoding("ISO8859_1");
    }
    
    public static void setRunningInFipsMode(boolean flag)
    {
        EntrustUtils.runningInFipsMode = flag;
    }

    // Moves the Entrust and IAIK providers to the configured position.
    // Defaults to just not touching any providers.
    public static void moveEntrustProvider()
    {
        int position = Config.getIntProperty(0, "watt.net.ssl.entrustProvider.position");
        if (position > 0)
        {
            Provider entrust = null;
            Provider iaik = null;
            
            Provider[] providers = Security.getProviders();
            for (Provider provider : providers)
            {
                if (ENTRUST.equalsIgnoreCase(provider.getName()))
                {
                    entrust = provider;
                }
                else if (IAIK.equalsIgnoreCase(provider.getName()))
                {
                    iaik = provider;
                }
            }
            
            for (Provider provider : Arrays.asList(entrust, iaik))
            {
            	if (provider != null)
            	{
            		Security.removeProvider(provider.getName());
            	}
            }
            
            if (entrust != null)
            {
                Security.insertProviderAt(entrust, position);
            }
            if (iaik != null)
            {
                Security.insertProviderAt(iaik, (position + 1));
            }
        }
    } // moveEntrustProvider()
    
    private static boolean isEntrustAtTheTop()
    {
        Provider[] providers = Security.getProviders();
         
        // We'll take both Entrust AND IAIK
        return (ENTRUST.equalsIgnoreCase(providers[0].getName())  || 
                IAIK.equalsIgnoreCase(providers[0].getName())   || 
                ENTRUST.equalsIgnoreCase(providers[1].getName()) || 
                IAIK.equalsIgnoreCase(providers[1].getName()));
    }
    
    public static boolean checkAndMoveEntrustToLast()
    {
        /*****
         * If Entrust or IAIK is among the first two security providers and
         * FIPS mode is off, the providers are reinstalled in their default
         * order.
         *****/
      
        boolean moved = false;
        if ((Boolean.getBoolean(PROP_ENTRUST_FIPS_MODE) == false) &&
             isEntrustAtTheTop())
        {
            Initializer.getInstance().setProviders(4);
            moved = true;
        }
        return moved;
    }

} // EntrustUtils
