/*
 * Builds HomeViewModel objects for Dagger: create wraps a RetrofitRepository provider, and each
 * get() asks that provider for a repository and hands it to newInstance, producing a fresh view
 * model per call.
 */
package net.torsarel.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.torsarel.network.RetrofitRepository;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<RetrofitRepository> retrofitRepositoryProvider;

  public HomeViewModel_Factory(Provider<RetrofitRepository> retrofitRepositoryProvider) {
    this.retrofitRepositoryProvider = retrofitRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(retrofitRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<RetrofitRepository> retrofitRepositoryProvider) {
    return new HomeViewModel_Factory(retrofitRepositoryProvider);
  }

  /**
   * The static form lets a caller that already holds a repository skip the provider.
   */
  public static HomeViewModel newInstance(RetrofitRepository retrofitRepository) {
    return new HomeViewModel(retrofitRepository);
  }
}
