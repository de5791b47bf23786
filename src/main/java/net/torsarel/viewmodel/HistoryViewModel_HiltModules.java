package net.torsarel.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class HistoryViewModel_HiltModules {
  private HistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Both strings in this class are the view model's fully qualified class name and must stay
     * equal; moving or renaming the class means updating both.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "net.torsarel.viewmodel.HistoryViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Enters the view model into a map keyed by that name, so it is looked up by string rather
     * than by type.
     */
    @Binds
    @IntoMap
    @StringKey("net.torsarel.viewmodel.HistoryViewModel")
    public abstract ViewModel binds(HistoryViewModel vm);
  }
}
