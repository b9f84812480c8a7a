/*
 * Singleton that starts network tasks for user data, profile updates and order pages, and fans
 * outcomes out to observer lists. Requests read the user and token from the shared Model.
 * setUserInfo, updateUserInfo, setOrdersList and orderSubmitStatus notify the matching observers
 * synchronously on the caller's thread. Observers should detach when done, since the lists keep
 * strong references to them.
 */
package com.sb.sb_lite.models;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.sb.sb_lite.models.listener.IOrderListObserver;
import com.sb.sb_lite.models.listener.IOrderSubmitObserver;
import com.sb.sb_lite.models.listener.IUserDataObserver;
import com.sb.sb_lite.models.listener.IUserDataUpdateObserver;
import com.sb.sb_lite.networking.LocalCredentialStore;
import com.sb.sb_lite.networking.OrdersGrabber;
import com.sb.sb_lite.networking.UserDataGrabber;
import com.sb.sb_lite.networking.UserUpdateSubmitter;

import java.util.ArrayList;
import java.util.List;

public class ModelController {
    private static ModelController modelController = null;
    /**
     * Captured once at construction; it is the same object Model.getInstance() returns as long as
     * Model's static instance is not replaced.
     */
    private Model model = Model.getInstance();
    private LocalCredentialStore store;
    private ModelController(){
    }

    private final List<IUserDataObserver> userDataObservers = new ArrayList<>();
    private final List<IOrderSubmitObserver> orderSubmitObservers = new ArrayList<>();
    private final List<IOrderListObserver> orderListObservers = new ArrayList<>();
    private final List<IUserDataUpdateObserver> userDataUpdateObservers = new ArrayList<>();

    /**
     * synchronized so two threads calling first at the same moment cannot create two controllers.
     */
    public static synchronized ModelController getInstance(){
        if(modelController == null){
            modelController = new ModelController();
        }
        return modelController;
    }

    public Model getModel() {
        return model;
    }

    /**
     * Only starts the grabber; this method returns before any user data exists.
     */
    public void requestUserData(String token){
        UserDataGrabber grabber = new UserDataGrabber(token);
        grabber.execute();
    }

    /**
     * Builds a partial update: name and phone come from the arguments, while address1 and address2
     * are copied from the stored user's billing. A user with billing must already be in the Model,
     * or this throws a NullPointerException before anything is sent.
     */
    public void updateUserData(String firstName, String lastName, String phone){
        UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
        userUpdateRequest.setFirstName(firstName);
        userUpdateRequest.setLastName(lastName);
        Billing billing = new Billing();
        billing.setPhone(phone);
        billing.setAddress1(getInstance().getModel().getUser().getBilling().getAddress1());
        billing.setAddress2( getInstance().getModel().getUser().getBilling().getAddress2());
        userUpdateRequest.setBilling(billing);

        UserUpdateSubmitter userUpdateSubmitter = new UserUpdateSubmitter(userUpdateRequest,
                model.getUser().getId().toString(), model.getWooCommerceUserToken());
        userUpdateSubmitter.execute();
    }

    /**
     *
     * @param nextPage is the page you want orders from
     */
    public void requestOrderList(int nextPage){
        // Uses the stored token, which is null if setUserInfo has not yet saved one.
        OrdersGrabber ordersGrabber = new OrdersGrabber(model.getWooCommerceUserToken(), nextPage);
        ordersGrabber.execute();
    }

    public void orderSubmitStatus(boolean status){
        notifyOrderSubmitObserver(status);
    }

    /**
     * Stores user and token only when both are non-null, yet notifies observers in every case. For
     * example, setUserInfo("t", null) leaves the Model unchanged and still calls onUserDataReady,
     * so observers must read the Model to learn whether a user exists.
     */
    public void setUserInfo(String token, UserData _userData){
        Log.e("currentUser" ,"setUserInfo");

      if(_userData == null || token == null){



        }else {
          model.setUser(_userData);
          model.setWooCommerceUserToken(token);
        }
        notifyUserDataObserver();
    }

    /**
     * The passed UserData is not stored; update observers are always told true.
     */
    public void updateUserInfo(UserData updateUserData){
        notifyUserDataUpdateRequester(true);
    }

    /**
     * The list is only forwarded, not kept, so observers attached later never receive it.
     */
    public void setOrdersList(List<OrderResponse> ordersList){
        notifyOrdersListObserver(ordersList);
    }



    /**
     * A null observer is ignored; duplicates are not checked, so attaching the same observer twice
     * yields two callbacks per notification.
     */
    public void attachToUserDataObservers(IUserDataObserver observer){
        if(observer == null){
            return;
        }
        if(userDataObservers == null){
            return;
        }
        userDataObservers.add(observer);
    }
    /**
     * remove drops only the first occurrence, so an observer attached twice needs two detaches.
     */
    public void detachFromUserDataObservers(IUserDataObserver observer){
        if(observer == null){
            return;
        }
        if(userDataObservers == null){
            return;
        }
        if(userDataObservers.contains(observer)){
            userDataObservers.remove(observer);
        }
    }
    public void attachToUserDataUpdateObservers(IUserDataUpdateObserver observer){
        if(observer == null){
            return;
        }
        if(userDataUpdateObservers == null){
            return;
        }
        userDataUpdateObservers.add(observer);
    }
    public void detachFromDataUpdateObservers(IUserDataUpdateObserver observer){
        if(observer == null){
            return;
        }
        if(userDataUpdateObservers == null){
            return;
        }
        if(userDataUpdateObservers.contains(observer)){
            userDataUpdateObservers.remove(observer);
        }
    }

    public void attachToOrderSubmitObservers(IOrderSubmitObserver observer){
        if(observer == null){
            return;
        }
        if(orderSubmitObservers == null){
            return;
        }
        orderSubmitObservers.add(observer);
    }
    public void detachFromOrderSubmitObservers(IOrderSubmitObserver observer){
        if(observer == null){
            return;
        }
        if(orderSubmitObservers == null){
            return;
        }
        if(orderSubmitObservers.contains(observer)){
            orderSubmitObservers.remove(observer);
        }
    }
    public void attachToOrderListObservers(IOrderListObserver observer){
        if(observer == null){
            return;
        }
        if(orderListObservers == null){
            return;
        }
        orderListObservers.add(observer);
    }
    public void detachFromOrderListObservers(IOrderListObserver observer){
        if(observer == null){
            return;
        }
        if(orderListObservers == null){
            return;
        }
        if(orderListObservers.contains(observer)){
            orderListObservers.remove(observer);
        }
    }

    private void notifyUserDataObserver(){
        if(userDataObservers == null){
            return;
        }
        // An observer that attaches or detaches from inside its callback changes the list
        // mid-iteration and makes this for-each loop throw ConcurrentModificationException.
        for(IUserDataObserver observer : userDataObservers){
            observer.onUserDataReady();
        }
    }

    private void notifyOrderSubmitObserver(boolean status){
        for(IOrderSubmitObserver observer : orderSubmitObservers){
            observer.onOrderSubmitStatus(status);
        }
    }
    private void notifyOrdersListObserver(List<OrderResponse> ordersList){
        for(IOrderListObserver observer : orderListObservers){
            observer.onOrderListReady(ordersList);
        }
    }

    private void notifyUserDataUpdateRequester(boolean status){
        for(IUserDataUpdateObserver observer : userDataUpdateObservers) {
            observer.onUserUpdateStatusChange(status);
        }
    }

   /**
    * Must run before getConsumer, which reads store and would otherwise dereference a null field.
    */
   public void initLocalCredential(SharedPreferences pref){
        store = new LocalCredentialStore(pref);
   }
   /**
    * Builds OAuth 1.0 parameters whose HMAC signing key combines the consumer secret with the
    * stored token secret, using the stored token as the access token.
    */
   private OAuthParameters getConsumer(){
       OAuthHmacSigner signer = new OAuthHmacSigner();
       signer.clientSharedSecret = "YOUR_CONSUMER_SECRET";
       // Get the token secret from OAuth Store
       signer.tokenSharedSecret = store.getToken().getAuthTokenSecret();

       OAuthParameters params = new OAuthParameters();
       params.consumerKey = "YOUR_CONSUMER_KEY";
       params.signer = signer;

       // Get the token from OAuth Store.
       params.token = store.getToken().getAuthToken();

       return params;
   }
}
