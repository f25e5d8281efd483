package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Owner of the tasks NotifyListenersTask runs.
class NotifierHolder {
    final NotifierHolder owner = this;
    final List<Task> tasks = new CopyOnWriteArrayList<Task>();
}
