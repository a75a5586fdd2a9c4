/*
 * Runs a BackgroudInit's work on a background thread, then passes its boolean result to UiExecute
 * on the main thread. True calls onSucess and false calls onFailed, and the task then cancels
 * itself.
 */
package net.selrivo.seriallibrary;

import android.os.AsyncTask;

public class PosAsynncTask extends AsyncTask<Void,Void,Boolean> {
    UiExecute execute;
    BackgroudInit init;

    public PosAsynncTask(UiExecute execute,BackgroudInit init){
        this.execute=execute;
        this.init=init;
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        return init.doinbackground();

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean.booleanValue()){
            execute.onSucess();
            cancel(true);
        }else{
            execute.onFailed();
            cancel(true);
        }
    }



}
