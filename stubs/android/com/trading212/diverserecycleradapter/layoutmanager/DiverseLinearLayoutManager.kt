// Stand-in for DiverseRecyclerAdapter (com.trading212.diverserecycleradapter), not served by any registry.
// Lays the adapter's rows out in one vertical list.
package com.trading212.diverserecycleradapter.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class DiverseLinearLayoutManager(context: Context) : LinearLayoutManager(context)
