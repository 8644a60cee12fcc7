/*
 * Builds a java.lang.reflect.Proxy for a service interface whose calls return only type defaults.
 * createProxy looks up the interface's manager class in a fixed registry and, if found, creates a
 * new instance of it, which it keeps in serviceInstance. Unregistered interfaces still get a
 * proxy.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 为服务接口生成动态代理；非 void 方法返回基本类型的默认值，其余返回 null
 */
public class IMPlusInvocationHandler< T > implements InvocationHandler {
    private Class< T > serviceInterface;
    private Object serviceInstance;

    public IMPlusInvocationHandler(Class< T > serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    /**
     * newInstance needs an accessible no-arg constructor. For IMPlusContactManager it creates an
     * object separate from the INSTANCE singleton.
     */
    public < T > T createProxy() throws Exception{
        Class< ? > clazz = IMServieRegist.serviceImpls.get(serviceInterface);
        if (clazz != null) {
            serviceInstance = clazz.newInstance();
        }
        return (T) Proxy.newProxyInstance(this.serviceInterface.getClassLoader(),
                new Class[]{this.serviceInterface},
                this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // void and Void methods return null. Otherwise only primitive types in defaultValues get a
        // value: a boolean method returns false, while String or List methods return null.
        if (method.getReturnType() != void.class && method.getReturnType() != Void.class) {
            Object value = IMServieRegist.defaultValues.get(method.getReturnType());
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static class IMServieRegist {
        /**
         * Maps each service interface to the manager class that createProxy instantiates.
         */
        private static final Map<Class, Class> serviceImpls = new HashMap<>();
        private static final Map<Class, Object> defaultValues;
        static {
            serviceImpls.put(IMPlusConnectionService.class, IMPlusConnManager.class);
            serviceImpls.put(IMPlusAgentService.class, IMPlusAgentManager.class);
            serviceImpls.put(IMPlusConversationService.class, IMPlusConManager.class);
            serviceImpls.put(IMPlusChatService.class, IMPlusChatManager.class);
            serviceImpls.put(IMPlusContactService.class, IMPlusContactManager.class);

            defaultValues = new HashMap<>();
            // Keys are primitive Class objects (Integer.TYPE is int.class), so boxed return types
            // find no entry.
            defaultValues.put(Integer.TYPE, 0);
            defaultValues.put(Long.TYPE, 0L);
            defaultValues.put(Boolean.TYPE, false);
            defaultValues.put(Byte.TYPE, (byte) 0);
            defaultValues.put(Float.TYPE, 0.0f);
            defaultValues.put(Double.TYPE, 0.0d);
            defaultValues.put(Character.TYPE, '\0');
        }
    }
}
