/*
 * Gathers hashes of apps that are initialized but not enabled into one AppHashListResponse.
 */
package unnamed;

import unnamed.AppHashListResponse.AppHash;

public class TaskBatch
{
    public AppHashListResponse items = new AppHashListResponse();
    public boolean ready = false;

    public boolean addTask(AppItem app)
    {

        boolean result = false;
        if (!app.isEnabled() && app.initialized){
            AppHash hash = AppHash.fromApp(app);
            if (hash != null)
            {
                items.apps.add(hash);
            }

            // Returns true for every qualifying app, even when fromApp returns null and nothing is
            // added.
            result = true;
        }
        return result;
    }

    public void clear(){
        items.apps.clear();
    }
}
