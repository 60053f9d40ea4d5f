/*
 * Collects apps into one AppListResponse. Each accepted app is converted with AppInfo.fromApp and
 * marked STATUS_DONE.
 */
package unnamed;

import unnamed.AppListResponse.AppInfo;

public class QueueBatch
{
    public AppListResponse items = new AppListResponse();
    public boolean ready = false;

    public boolean add(AppItem app)
    {

        boolean result = true;
        // The check runs before adding, so adds succeed up to size 500, allowing 501 entries.
        if (items.apps.size()>500){
            result = false;
        }else{
          items.apps.add(AppInfo.fromApp(app));
            app.status=AppItem.STATUS_DONE;
        }

        return result;
    }

    public boolean isEmpty()
    {
        return items.apps.isEmpty();
    }

    public void clear(){
        items.apps.clear();
    }
}
