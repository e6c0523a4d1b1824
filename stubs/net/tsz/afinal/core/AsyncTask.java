// Stand-in for the afinal library's net.tsz.afinal.core.AsyncTask: the same shape (doInBackground,
// onPreExecute, onPostExecute, execute), handing the work on to android.os.AsyncTask.
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
