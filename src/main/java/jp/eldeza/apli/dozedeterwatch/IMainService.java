/*
 * Defines a two-call Binder interface for starting and stopping the service's alarm, with
 * vibration as the only argument. Callers turn a received IBinder into an IMainService through
 * Stub.asInterface, which gives back the local Stub itself within one process or a Proxy
 * otherwise. The Proxy writes the interface token and arguments into a Parcel and transacts with a
 * code; Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation, so both sides must keep codes and argument layout in step.
 */
package jp.eldeza.apli.dozedeterwatch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMainService extends IInterface {
    String DESCRIPTOR="jp.eldeza.apli.dozedeterwatch.IMainService";

    public static abstract class Stub extends Binder implements IMainService {
        /**
         * Transaction codes shared by Proxy and onTransact; stop is the code right after start.
         */
        static final int TRANSACTION_start=IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stop=IBinder.FIRST_CALL_TRANSACTION+1;

        public Stub(){
            // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
            // in the same process, skipping the Parcel round trip.
            this.attachInterface(this,DESCRIPTOR);
        }

        public static IMainService asInterface(IBinder iBinder){
            if(iBinder==null){
                return null;
            }
            IInterface iInterface=iBinder.
                    queryLocalInterface(DESCRIPTOR);
            if((iInterface!=null)&&(iInterface instanceof IMainService)){
                return (IMainService)iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(
                int code,Parcel data,Parcel reply,int flags) throws RemoteException{
            // Only user-defined codes carry the token written by writeInterfaceToken; system codes
            // such as INTERFACE_TRANSACTION do not, so they skip the check.
            if(code>=IBinder.FIRST_CALL_TRANSACTION&&code<=IBinder.LAST_CALL_TRANSACTION){
                data.enforceInterface(DESCRIPTOR);
            }
            switch(code){
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start:
                    // The boolean travels as an int, so any nonzero value means true; the Proxy
                    // writes 1 or 0.
                    start(data.readInt()!=0);
                    // Writes the no-exception header that the Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    stop();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder(){
            return this;
        }

        private static class Proxy implements IMainService{
            private IBinder mRemote;

            Proxy(IBinder iBinder){
                this.mRemote=iBinder;
            }

            @Override
            public void start(boolean vibration) throws RemoteException{
                Parcel data=Parcel.obtain();
                Parcel reply=Parcel.obtain();
                // Both parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                try{
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(vibration?1:0);
                    this.mRemote.transact(Stub.TRANSACTION_start, data, reply, 0);
                    // Rethrows on the caller's side any exception the remote side reported in the
                    // reply.
                    reply.readException();
                }finally{
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }

    /**
     * No-op implementation whose asBinder is null, usable where an IMainService is needed without
     * a service behind it.
     */
    class Default implements IMainService {
        @Override
        public IBinder asBinder() {
            return null;
        }
        @Override
        public void start(boolean vibration) throws RemoteException {

        }
        @Override
        public void stop() throws RemoteException{

        }
    }

    public void start(boolean vibration)throws RemoteException;

    public void stop() throws RemoteException;
}
