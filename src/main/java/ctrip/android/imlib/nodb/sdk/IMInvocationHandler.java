/*
 * Builds a dynamic proxy for one service interface and forwards every call on it to a newly
 * created implementation object. getProxy looks the interface up in a fixed interface-to-class
 * table and creates the mapped class with its no-argument constructor. It then creates the proxy
 * with this handler attached, and invoke relays each call to that instance. getProxy must run
 * before any proxied call, since it is what fills the target field.
 */
package ctrip.android.imlib.nodb.sdk;

import ctrip.android.imlib.nodb.sdk.conversation.IMConversationService;
import ctrip.android.imlib.nodb.sdk.friend.IMFriendService;
import ctrip.android.imlib.nodb.sdk.group.IMGroupService;
import ctrip.android.imlib.nodb.sdk.login.IMLoginService;
import ctrip.android.imlib.nodb.sdk.manager.IMChatManager;
import ctrip.android.imlib.nodb.sdk.manager.IMConnectManager;
import ctrip.android.imlib.nodb.sdk.manager.IMConversationManager;
import ctrip.android.imlib.nodb.sdk.manager.IMFriendManager;
import ctrip.android.imlib.nodb.sdk.manager.IMGroupManager;
import ctrip.android.imlib.nodb.sdk.manager.IMLoginManager;
import ctrip.android.imlib.nodb.sdk.manager.IMUserManager;
import ctrip.android.imlib.nodb.sdk.msg.IMChatService;
import ctrip.android.imlib.nodb.sdk.socket.IMConnectionService;
import ctrip.android.imlib.nodb.sdk.user.IMUserService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class IMInvocationHandler<T> implements InvocationHandler{

    /**
     * The interface the proxy implements, also used as the key into the registration table.
     */
    private Class<T> service ;
    /**
     * Target that receives every forwarded call; set by getProxy, and left null when the interface
     * has no registered class.
     */
    private Object object;

    public IMInvocationHandler(Class<T> service) {
        this.service = service;
    }

    public <T> T getProxy()throws  Exception {
        // For example, IMChatService.class maps to IMChatManager.class; an unmapped interface
        // yields null and no instance is created.
        Class classType = IMServieRegist.serviceMap.get(service);
        if(classType != null) {
            object = classType.newInstance();
        }
        Object cc = Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, this);
        return  (T)cc;
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        // Reflective call with the caller's method and arguments; an exception thrown by the
        // target arrives wrapped in InvocationTargetException, as Method.invoke does.
        result = method.invoke(object, args);
        return result;
    }

    private static class IMServieRegist {
        /**
         * Filled once, when the nested class is first loaded, pairing each service interface with
         * the manager class that implements it.
         */
        private static   final Map<Class, Class> serviceMap =  new HashMap<>();

        static {
            serviceMap.put(IMConversationService.class, IMConversationManager.class);
            serviceMap.put(IMChatService.class,IMChatManager.class);
            serviceMap.put(IMGroupService.class, IMGroupManager.class);
            serviceMap.put(IMUserService.class, IMUserManager.class);
            serviceMap.put(IMLoginService.class,IMLoginManager.class);
            serviceMap.put(IMConnectionService.class,IMConnectManager.class);
            serviceMap.put(IMFriendService.class, IMFriendManager.class);
        }
    }
}
