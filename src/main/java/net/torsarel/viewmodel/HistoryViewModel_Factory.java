/*
 * Supplies HistoryViewModel instances to Dagger by holding a Provider of RetrofitRepository and,
 * on each get(), pulling a repository from it and passing it to newInstance, so every call builds
 * a new view model.
 */
package net.torsarel.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.torsarel.network.RetrofitRepository;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<RetrofitRepository> retrofitRepositoryProvider;

  public HistoryViewModel_Factory(Provider<RetrofitRepository> retrofitRepositoryProvider) {
    this.retrofitRepositoryProvider = retrofitRepositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    // The provider is asked for a repository here, at get() time, not in create.
    return newInstance(retrofitRepositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(
      Provider<RetrofitRepository> retrofitRepositoryProvider) {
    return new HistoryViewModel_Factory(retrofitRepositoryProvider);
  }

  public static HistoryViewModel newInstance(RetrofitRepository retrofitRepository) {
    return new HistoryViewModel(retrofitRepository);
  }
}
