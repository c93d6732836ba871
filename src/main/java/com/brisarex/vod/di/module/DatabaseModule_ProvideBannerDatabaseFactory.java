package com.brisarex.vod.di.module;

import com.brisarex.vod.db.BannerDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DatabaseModule_ProvideBannerDatabaseFactory implements Factory<BannerDatabase> {
  @Override
  public BannerDatabase get() {
    return provideBannerDatabase();
  }

  // Returns one shared factory; the holder class defers creating it until first use.
  public static DatabaseModule_ProvideBannerDatabaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BannerDatabase provideBannerDatabase() {
    // Throws NullPointerException if the module returns null, so callers never receive a null
    // database.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideBannerDatabase());
  }

  private static final class InstanceHolder {
    private static final DatabaseModule_ProvideBannerDatabaseFactory INSTANCE = new DatabaseModule_ProvideBannerDatabaseFactory();
  }
}
