/*
 * Room database base type that declares no DAO accessors of its own.
 */
package com.braralor.marketyard.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
}
